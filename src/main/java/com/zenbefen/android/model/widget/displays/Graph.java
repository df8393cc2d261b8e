/*
 * Describes a graph that reads one input pin, holding a bar-style flag, a request frequency and an
 * in-memory GraphData set. The constructor gives an 8x2 white widget with DEFAULT_FREQUENCY, bar
 * style on and range mapping off, and creates the data set.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.additional.GraphData;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;

/**
 * Graph widget class.
 */
public final class Graph extends ColorRangedOnePinWidget implements FrequencyWidget {

    public static final boolean DEFAULT_IS_BAR = true;
    public static final boolean DEFAULT_PWMMODE = false;

    /**
     * Transient, so serialized data never carries it. No setter exists, so the instance created in
     * the constructor is the only one this class assigns.
     */
    private transient GraphData dataSet;

    private boolean isBar;

    private int frequency;
    /**
     * Also transient, so only the frequency survives serialization, not the time of the last
     * request.
     */
    private transient long lastRequestTS;

    public Graph() {
        super(WidgetType.GRAPH, PinMode.IN);

        setWidth(8);
        setHeight(2);

        setFrequency(DEFAULT_FREQUENCY);
        setColor(Color.WHITE);

        dataSet = new GraphData();
        isBar = DEFAULT_IS_BAR;

        this.setRangeMappingOn(false);
    }

    public GraphData getDataSet() {
        return dataSet;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public long getLastRequestTS() {
        return lastRequestTS;
    }

    public boolean isBar() {
        return isBar;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setIsBar(boolean isBar) {
        this.isBar = isBar;
    }

    @Override
    public void setLastRequestTS(long ts) {
        this.lastRequestTS = ts;
    }

}
