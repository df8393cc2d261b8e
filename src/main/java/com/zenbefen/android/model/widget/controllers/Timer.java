/*
 * Holds the settings of a timer on one output pin: low and high values, start and stop value
 * strings, and start and stop times. The constructor sets up a 3x1 white widget with both times at
 * -1. Everything else is plain storage read and written through getters and setters.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.google.gson.annotations.SerializedName;

/**
 * Timer widget class.
 */
public final class Timer extends ColorOnePinWidget {

    public static final int DEFAULT_STARTTIME = -1;
    public static final int DEFAULT_STOPTIME = -1;

    /**
     * Kept in JSON as "min", as "max" below is for high. Because the JSON names differ from the
     * field names, renaming a field leaves saved data readable.
     */
    @SerializedName("min")
    private int low = 0;
    @SerializedName("max")
    private int high = 1;

    private String startValue;
    private String stopValue;

    private int startTime;
    private int stopTime;

    public Timer() {
        super(WidgetType.TIMER, PinMode.OUT);

        setWidth(3);
        setHeight(1);

        // Both times begin at -1 rather than 0, which keeps an unset time apart from a time of 0.
        startTime = DEFAULT_STARTTIME;
        stopTime = DEFAULT_STOPTIME;

        setColor(Color.WHITE);
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getStartValue() {
        return startValue;
    }

    public int getStopTime() {
        return stopTime;
    }

    public String getStopValue() {
        return stopValue;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public void setStopValue(String stopValue) {
        this.stopValue = stopValue;
    }

}
