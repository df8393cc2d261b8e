/*
 * Holds the settings of a button that writes to one output pin: the low and high values it sends,
 * its on and off labels, and push mode. The constructor fixes the type and pin mode, sets a 2x2
 * size and turns push mode on. Setters change single fields, while updateProperty takes a property
 * name and a string value and passes them to the superclass before handling its own keys.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.utils.NumberParser;
import com.google.gson.annotations.SerializedName;

/**
 * Button widget class.
 */
public final class Button extends ColorOnePinWidget {

    public static final int DEFAULT_WIDTH = 2;
    public static final boolean DEFAULT_PUSH_MODE = true;

    /**
     * Gson reads and writes this field under the JSON name "min", and updateProperty accepts
     * either "low" or "min" for it.
     */
    @SerializedName("min")
    private int low = 0;
    /**
     * Saved as "max" in JSON, and reachable through updateProperty as "high" or "max".
     */
    @SerializedName("max")
    private int high = 1;
    private String onLabel;
    private String offLabel;
    private boolean pushMode;

    public Button() {
        super(WidgetType.BUTTON, PinMode.OUT);

        setWidth(DEFAULT_WIDTH);
        setHeight(DEFAULT_WIDTH);
        this.pushMode = DEFAULT_PUSH_MODE;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    public String getOffLabel() {
        return offLabel;
    }

    public String getOnLabel() {
        return onLabel;
    }

    public boolean isPushMode() {
        return pushMode;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public void setOffLabel(String offLabel) {
        this.offLabel = offLabel;
    }

    public void setOnLabel(String onLabel) {
        this.onLabel = onLabel;
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    @Override
    public void updateProperty(String property, String value) {
        // The superclass sees every property first. A name that matches none of the branches below
        // leaves the button's own fields unchanged.
        super.updateProperty(property, value);

        if ("onLabel".equals(property)) {
            this.onLabel = value;
        } else if ("offLabel".equals(property)) {
            this.offLabel = value;
        } else if ("low".equals(property) || "min".equals(property)) {
            // The value goes through NumberParser.parseIntFromFloat with 0 as its second argument,
            // the same value the field starts with.
            this.low = NumberParser.parseIntFromFloat(value, 0);
        } else if ("high".equals(property) || "max".equals(property)) {
            this.high = NumberParser.parseIntFromFloat(value, 1);
        }
    }

}
