package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;

/**
 * Phone proximity sensor widget, 2 by 1; the distance reading is written to its pin.
 */
public final class ProximitySensor extends ColorOnePinWidget {

    /**
     * PinMode.OUT because the phone supplies the distance; the widget is always created at 2 by 1.
     */
    public ProximitySensor() {
        super(WidgetType.PROXIMITY, PinMode.OUT);
        setWidth(2);
        setHeight(1);
    }

}
