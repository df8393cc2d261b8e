/*
 * Sets the timer widget's size and copies its settings.
 */
package com.zenbefen.android.communication.helpers.widgets.controllers;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;

public final class TimerHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(3, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Timer timer = ((Timer) widget);
        Timer copy = new Timer();
        WidgetCopier.copySettings(timer, copy);
        // After the settings WidgetCopier.copySettings handles, the high and low values and the
        // start and stop times and values are copied.
        copy.setHigh(timer.getHigh());
        copy.setLow(timer.getLow());
        copy.setStartTime(timer.getStartTime());
        copy.setStartValue(timer.getStartValue());
        copy.setStopTime(timer.getStopTime());
        copy.setStopValue(timer.getStopValue());
        return copy;
    }

}
