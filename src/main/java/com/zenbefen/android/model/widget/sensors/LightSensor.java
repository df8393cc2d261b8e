package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * Phone light sensor widget, 2 by 1; the lux reading is written to its pin.
 */
public final class LightSensor extends ColorOnePinWidget {

    /**
     * PinMode.OUT because the phone supplies the reading; the size is fixed at 2 by 1 here.
     */
    public LightSensor() {
        super(WidgetType.LIGHT, PinMode.OUT);
        setWidth(2);
        setHeight(1);
    }

}
