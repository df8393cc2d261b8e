/*
 * Describes a two-axis joystick that writes to two output pins, with a write frequency and split,
 * auto-return and portrait-lock flags. The constructor passes 2 in the slot where RGB passes its
 * PINS_COUNT. It then sets a 5x4 white widget with frequency 100, split and auto-return on and
 * portrait lock off.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

/**
 * TwoAxisJoystick widget class.
 */
public final class TwoAxisJoystick extends ColorMultiPinWidget implements WriteFrequencyWidget {

    public static final boolean DEFAULT_AUTORETURN = true;
    public static final boolean DEFAULT_SPLIT = true;
    public static final boolean DEFAULT_PORTRAITLOCKED = false;

    private int frequency;
    private boolean autoReturnOn;
    private boolean portraitLocked;
    /**
     * Returned by isSplit, which overrides a superclass method. It starts as DEFAULT_SPLIT (true).
     */
    private boolean split;

    public TwoAxisJoystick() {
        super(WidgetType.TWO_AXIS_JOYSTICK, PinMode.OUT, 2);
        setWidth(5);
        setHeight(4);

        setSplit(DEFAULT_SPLIT);
        autoReturnOn = DEFAULT_AUTORETURN;
        portraitLocked = DEFAULT_PORTRAITLOCKED;
        setColor(Color.WHITE);
        setFrequency(100);
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public boolean isAutoReturnOn() {
        return autoReturnOn;
    }

    public boolean isPortraitLocked() {
        return portraitLocked;
    }

    @Override
    public boolean isSplit() {
        return split;
    }

    /**
     * The setter for autoReturnOn, paired with the getter isAutoReturnOn despite the shorter name.
     */
    public void setAutoReturn(boolean autoReturnOn) {
        this.autoReturnOn = autoReturnOn;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setPortraitLocked(boolean portraitLocked) {
        this.portraitLocked = portraitLocked;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

}
