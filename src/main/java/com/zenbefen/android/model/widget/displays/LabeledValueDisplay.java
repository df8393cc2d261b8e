/*
 * Models an input-pin display widget that shows one pin value with a label. It adds a frequency, a
 * value format string and a text alignment to the ranged gradient-color base. The constructor
 * fixes a 4x1 size, a frequency of 1000 and a white color, while textAlignment and valueFormatting
 * stay null until set.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.GradientColorRangedOnePinWidget;

public final class LabeledValueDisplay extends GradientColorRangedOnePinWidget implements FrequencyWidget {

    private int frequency;
    private String valueFormatting;
    private TextAlignment textAlignment;

    //runtime field
    private transient long lastRequestTS;

    public LabeledValueDisplay() {
        super(WidgetType.LABELED_VALUE_DISPLAY, PinMode.IN);
        setWidth(4);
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

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public String getValueFormatting() {
        return valueFormatting;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setValueFormatting(String format) {
        this.valueFormatting = format;
    }

}
