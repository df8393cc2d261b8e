/*
 * Models a 2x1 value display on one input pin, registered under the DIGIT4_DISPLAY widget type,
 * with a white default color and a frequency of 1000 kept for the FrequencyWidget interface.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.GradientColorRangedOnePinWidget;

public final class ValueDisplay extends GradientColorRangedOnePinWidget implements FrequencyWidget {

    private int frequency;

    //runtime field
    private transient long lastRequestTS;

    public ValueDisplay() {
        super(WidgetType.DIGIT4_DISPLAY, PinMode.IN);
        setWidth(2);
        setHeight(1);
        setFrequency(1000);
        setColor(Color.WHITE);
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

}
