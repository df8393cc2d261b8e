package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * Phone accelerometer widget, 2 by 1; the readings are written to its pin.
 */
public final class AccelerometerSensor extends ColorOnePinWidget {

    public AccelerometerSensor() {
        super(WidgetType.ACCELEROMETER, PinMode.OUT);
        // This runs after the base constructor, so the 2 by 1 size replaces its defaults.
        setWidth(2);
        setHeight(1);
    }

}
