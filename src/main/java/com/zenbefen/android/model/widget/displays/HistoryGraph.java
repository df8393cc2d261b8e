/*
 * Describes a history graph over four input pins. It keeps per-pin lists of GraphValue points in
 * memory, plus saved settings: period, legends, auto Y coordinates, min, max and a value string.
 * Callers fill and read the lists by pin index with putGraphData, getGraphData and clearGraphData,
 * and can hold raw bytes through setData. The point lists and the bytes are transient and never
 * serialized.
 */
package com.zenbefen.android.model.widget.displays;

import android.util.SparseArray;

import com.zenbefen.android.model.additional.GraphValue;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.MultiPinWidget;

import java.util.ArrayList;

/**
 * History graph widget class.
 */
public final class HistoryGraph extends MultiPinWidget {

    public static final String NO_DATA = "no_data";

    public static final int PINS_COUNT = 4;
    public static final GraphPeriod DEFAULT_PERIOD = GraphPeriod.DAY;
    public static final boolean DEFAULT_LEGENDS = false;

    /**
     * Keyed by pin index. SparseArray.get returns null for an index that was never put, and for
     * every index after clearGraphData.
     */
    private transient final SparseArray<ArrayList<GraphValue>> graphDataArray = new SparseArray<>();

    private boolean showLegends;
    private boolean autoYCoords;

    private GraphPeriod period;

    private transient byte[] data;

    private String value;

    private int max;
    private int min;

    public HistoryGraph() {
        super(WidgetType.LOGGER, PinMode.IN, PINS_COUNT);

        setWidth(8);
        setHeight(3);

        enablePinsTransparency();

        this.showLegends = DEFAULT_LEGENDS;
        this.period = DEFAULT_PERIOD;
        // Auto Y coordinates start on, while min and max stay at the int default of 0 until set.
        this.autoYCoords = true;
    }

    public void clearGraphData() {
        this.graphDataArray.clear();
    }

    public byte[] getData() {
        return data;
    }

    public ArrayList<GraphValue> getGraphData(int pinIndex) {
        return graphDataArray.get(pinIndex);
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public GraphPeriod getPeriod() {
        return period;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isActive() {
        // The graph is active as soon as any pin slot has a UI pin, and the loop stops at the
        // first one it finds. A graph whose slots are all empty reports false.
        boolean active = false;
        for (int i = 0; i < getPinsCount(); i++) {
            if (getUiPin(i) != null) {
                active = true;
                break;
            }
        }
        return active;
    }

    public boolean isAutoYCoords() {
        return autoYCoords;
    }

    public boolean isShowLegends() {
        return showLegends;
    }

    @Override
    public boolean isSplit() {
        // Always reports split, whatever the settings.
        return true;
    }

    /**
     * Replaces any list already stored for that index. SparseArray keeps the reference that is
     * passed in, so later changes to that list show through getGraphData.
     */
    public void putGraphData(int pinIndex, ArrayList<GraphValue> graphData) {
        graphDataArray.put(pinIndex, graphData);
    }

    public void setAutoYCoords(boolean autoYCoords) {
        this.autoYCoords = autoYCoords;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setPeriod(GraphPeriod period) {
        this.period = period;
    }

    public void setShowLegends(boolean showLegends) {
        this.showLegends = showLegends;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
