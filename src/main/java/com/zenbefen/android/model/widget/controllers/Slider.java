/*
 * Describes a horizontal slider that writes to one output pin, with a write frequency and a
 * send-on-release flag. The protected constructor sets what all sliders share: range mapping off,
 * send-on-release on, white, and frequency 100. The public constructor chains to it and then sets
 * the 4x1 size, which lets subclasses such as VerticalSlider pass their own type and size.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

/**
 * Slider widget class.
 */
public class Slider extends ColorRangedOnePinWidget implements WriteFrequencyWidget {

    public static final boolean DEFAULT_SEND_ON_RELEASE = true;

    private int frequency;
    private boolean sendOnReleaseOn;

    public Slider() {
        this(WidgetType.SLIDER);
        setWidth(4);
        setHeight(1);
    }

    protected Slider(WidgetType type) {
        super(type, PinMode.OUT);
        this.setRangeMappingOn(false);
        this.setSendOnReleaseOn(DEFAULT_SEND_ON_RELEASE);
        this.setColor(Color.WHITE);
        this.setFrequency(100);
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public boolean isSendOnReleaseOn() {
        return sendOnReleaseOn;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setSendOnReleaseOn(boolean sendOnReleaseOn) {
        this.sendOnReleaseOn = sendOnReleaseOn;
    }

}
