/*
 * Widget bound to no pin: isSame always returns false and setValue discards the incoming value, so
 * pin traffic never reaches it.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

public class NoPinWidget extends Widget {
    /**
     * Uses the no-argument Widget constructor, which leaves type and pin mode null.
     */
    protected NoPinWidget() {
        super();
    }

    public NoPinWidget(WidgetType widgetType, PinMode pinMode) {
        super(widgetType, pinMode);
    }

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pinIndex, boolean fuzzyEqual) {
        return false;
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pinIndex, String value, boolean fuzzyEqual) {
    }
}
