package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * Phone humidity sensor widget, 2 by 1; the reading is written to its pin.
 */
public final class HumiditySensor extends ColorOnePinWidget {

    public HumiditySensor() {
        super(WidgetType.HUMIDITY, PinMode.OUT);
        setWidth(2);
        // This runs after the base constructor, so 2 by 1 replaces its defaults.
        setHeight(1);
    }

}
