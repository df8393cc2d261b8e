/*
 * Helper for real-time clock widgets: a 2 by 1 size, a copy that keeps the source's time zone
 * name, and a hook that sets the zone when the widget is added.
 */
package com.zenbefen.android.communication.converters.other;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.RTC;

import java.util.TimeZone;

public final class RtcConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        RTC rtc = (RTC) widget;

        RTC copy = new RTC();
        WidgetCopier.copySettings(rtc, copy);
        copy.setTzName(rtc.getTzName());

        return copy;
    }

    /**
     * The zone is set to the device's default time zone id, such as "Europe/Berlin", so a new
     * widget starts on local time. A copied widget keeps the source's zone instead.
     */
    @Override
    public void onAppWidgetAdded(ZenbefenBaseApp app, Project project, Widget widget) {
        RTC rtc = (RTC) widget;
        rtc.setTzName(TimeZone.getDefault().getID());
    }

}
