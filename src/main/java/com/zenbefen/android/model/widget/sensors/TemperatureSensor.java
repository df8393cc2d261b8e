package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * Phone temperature sensor widget, 2 by 1; the reading is written to its pin in Celsius, or in
 * Fahrenheit when isCelsius is off.
 */
public final class TemperatureSensor extends ColorOnePinWidget {

    /**
     * Celsius by default, so a widget that never calls setCelsius reports Celsius; false switches
     * the written reading to Fahrenheit.
     */
    private boolean isCelsius = true;

    public TemperatureSensor() {
        super(WidgetType.TEMPERATURE, PinMode.OUT);
        setWidth(2);
        setHeight(1);
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    public void setCelsius(boolean celsius) {
        this.isCelsius = celsius;
    }

}
