/*
 * Widget with no pin that stores a time zone name, which is null until setTzName is called; its
 * default size is 2x1.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NoPinWidget;

public final class RTC extends NoPinWidget {

    private String tzName;

    public RTC() {
        super(WidgetType.RTC, PinMode.OUT);
        setWidth(2);
        setHeight(1);
    }

    public String getTzName() {
        return tzName;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

}
