/*
 * Describes a gauge that reads one input pin, holding a value-format string, a request frequency
 * and the last-request timestamp required by FrequencyWidget. The constructor sets the minimum 4x3
 * size, DEFAULT_FREQUENCY and white.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.GradientColorRangedOnePinWidget;

/**
 * Gauge widget class.
 */
public final class Gauge extends GradientColorRangedOnePinWidget implements FrequencyWidget {

    public static final int MIN_WIDTH = 4;
    public static final int MIN_HEIGHT = 3;

    private String valueFormatting;

    private int frequency;
    /**
     * Transient, so Gson and Java serialization skip it and it reads 0 after loading. Only the
     * frequency is saved.
     */
    private transient long lastRequestTS;

    public Gauge() {
        super(WidgetType.GAUGE, PinMode.IN);

        setWidth(MIN_WIDTH);
        setHeight(MIN_HEIGHT);
        setFrequency(DEFAULT_FREQUENCY);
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

    public String getValueFormatting() {
        return valueFormatting;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public void setLastRequestTS(long ts) {
        this.lastRequestTS = ts;
    }

    public void setValueFormatting(String format) {
        this.valueFormatting = format;
    }

}
