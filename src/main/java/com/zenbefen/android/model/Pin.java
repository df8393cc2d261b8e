/*
 * Describes one board pin as an immutable value whose fields are fixed at construction;
 * SplitPin.setUiPin copies its index, type and PWM flag into the serialized slot.
 */
package com.zenbefen.android.model;

import com.zenbefen.android.model.enums.PinType;

/**
 * One pin of a board: its display name, index, type and whether it can do PWM.
 */
public class Pin {

    private final String name;
    private final int index;
    private final PinType type;
    private final boolean pwm;

    /**
     * Short form for unnamed pins: name is null and PWM is off, so getName can return null.
     */
    public Pin(int index, PinType type) {
        this(null, index, type, false);
    }

    public Pin(String name, int index, PinType type, boolean pwm) {
        this.name = name;
        this.index = index;
        this.type = type;
        this.pwm = pwm;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public PinType getType() {
        return type;
    }

    public boolean isPWM() {
        return pwm;
    }

    @Override
    public String toString() {
        return "Pin{" +
                "name='" + name + '\'' +
                ", index=" + index +
                ", type=" + type +
                ", pwm=" + pwm +
                '}';
    }
}
