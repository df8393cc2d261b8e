package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * Phone barometer widget, 2 by 1; the pressure reading is written to its pin.
 */
public final class BarometerSensor extends ColorOnePinWidget {

    public BarometerSensor() {
        super(WidgetType.BAROMETER, PinMode.OUT);
        // This runs after the base constructor, so 2 by 1 replaces its defaults.
        setWidth(2);
        setHeight(1);
    }

}
