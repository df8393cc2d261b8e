/*
 * Widget with no pin and no state of its own beyond its type, output mode and a 2x1 default size.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NoPinWidget;

public final class Bridge extends NoPinWidget {

    public Bridge() {
        super(WidgetType.BRIDGE, PinMode.OUT);
        setWidth(2);
        setHeight(1);
    }

}
