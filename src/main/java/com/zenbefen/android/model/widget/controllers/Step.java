/*
 * Describes a stepper control that writes to one output pin, holding a float step size, arrows and
 * loop flags, a send-step flag and a write frequency. The package-private constructor applies the
 * shared defaults: white, range mapping off, arrows and loop off, step 1.0, frequency 100 and
 * send-step off. The public constructor adds the 4x1 size, and VerticalStep reuses the first
 * constructor with its own type and size.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

/**
 * Step widget class.
 */
public class Step extends ColorRangedOnePinWidget implements WriteFrequencyWidget {

    public static final boolean DEFAULT_ARROWS = false;
    public static final boolean DEFAULT_LOOP = false;

    private boolean isArrowsOn;
    private boolean isLoopOn;
    private boolean isSendStep;
    /**
     * Held as a float, so fractional steps such as 0.5 can be stored. It starts at 1.0.
     */
    private float step;
    private int frequency;

    public Step() {
        this(WidgetType.STEP);
        setWidth(4);
        setHeight(1);
        this.isSendStep = false;
    }

    /**
     * Package-private, so only classes in this package can create a step with another widget type.
     */
    Step(WidgetType type) {
        super(type, PinMode.OUT);
        this.setColor(Color.WHITE);
        this.setRangeMappingOn(false);
        this.setArrowsOn(DEFAULT_ARROWS);
        this.setLoopOn(DEFAULT_LOOP);
        this.setStep(1.0f);
        this.setFrequency(100);
        this.isSendStep = false;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public float getStep() {
        return step;
    }

    public boolean isArrowsOn() {
        return isArrowsOn;
    }

    public boolean isLoopOn() {
        return isLoopOn;
    }

    public boolean isSendStep() {
        return isSendStep;
    }

    public void setArrowsOn(boolean arrows) {
        isArrowsOn = arrows;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLoopOn(boolean loop) {
        isLoopOn = loop;
    }

    public void setSendStep(boolean sendStep) {
        this.isSendStep = sendStep;
    }

    public void setStep(float step) {
        this.step = step;
    }

}
