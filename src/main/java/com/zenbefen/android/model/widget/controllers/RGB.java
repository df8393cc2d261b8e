/*
 * Describes an RGB control that writes to three output pins, with a send frequency and split and
 * send-on-release flags. The no-argument constructor delegates to the color one, so every instance
 * gets the same setup: a 4x3 size, split on, send-on-release on, the given color, and frequency
 * 100.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorMultiPinWidget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

/**
 * RGB widget class.
 */
public final class RGB extends ColorMultiPinWidget implements WriteFrequencyWidget {

    public static final int PINS_COUNT = 3;
    /**
     * Packed ARGB color int, where the leading FF byte is full alpha.
     */
    public static final int DEFAULT_COLOR = 0xFF24C48E;
    public static final boolean DEFAULT_SPLIT = true;
    public static final boolean DEFAULT_SEND_ON_RELEASE = true;

    private int frequency;
    private boolean splitMode;
    private boolean sendOnReleaseOn;

    public RGB() {
        this(DEFAULT_COLOR);
    }

    public RGB(int defColor) {
        super(WidgetType.RGB, PinMode.OUT, PINS_COUNT);

        setWidth(4);
        setHeight(3);

        setSplit(DEFAULT_SPLIT);

        setSendOnReleaseOn(DEFAULT_SEND_ON_RELEASE);

        setColor(defColor);
        // Called with false right after setColor, whichever color was passed in, including
        // DEFAULT_COLOR.
        setDefaultColor(false);
        setFrequency(100);
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public boolean isSendOnReleaseOn() {
        return sendOnReleaseOn;
    }

    @Override
    public boolean isSplit() {
        return splitMode;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setSendOnReleaseOn(boolean sendOnReleaseOn) {
        this.sendOnReleaseOn = sendOnReleaseOn;
    }

    public void setSplit(boolean splitMode) {
        this.splitMode = splitMode;
    }

}
