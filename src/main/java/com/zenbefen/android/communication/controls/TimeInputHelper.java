/*
 * Sizes and copies the time-input widget and applies hardware messages to it. Copying moves the
 * allowed-option flags, format, timezone, start and stop times and a separate list of days.
 * canHandlePin splits a message into start time, stop time, timezone name and an optional
 * comma-separated day list, then writes those fields onto the widget. It reports whether the
 * message was used.
 */
package com.zenbefen.android.communication.controls;

import android.text.TextUtils;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.utils.NumberParser;

import java.util.ArrayList;

public final class TimeInputHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(4, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        TimeInput srcWidget = (TimeInput) widget;
        TimeInput newWidget = new TimeInput();
        WidgetCopier.copySettings(srcWidget, newWidget);

        newWidget.setDayOfWeekAllowed(srcWidget.isDayOfWeekAllowed());
        newWidget.setStartStopAllowed(srcWidget.isStartStopAllowed());
        newWidget.setSunsetSunriseAllowed(srcWidget.isSunsetSunriseAllowed());
        newWidget.setTimezoneAllowed(srcWidget.isTimezoneAllowed());
        newWidget.setFormat(srcWidget.getFormat());

        newWidget.setTzName(srcWidget.getTzName());
        // The day list is copied into a new ArrayList so that editing days on one widget leaves
        // the other unchanged.
        newWidget.setDays(new ArrayList<>(srcWidget.getDays()));
        newWidget.setStartAt(srcWidget.getStartAt());
        newWidget.setStopAt(srcWidget.getStopAt());

        return newWidget;
    }

    /**
     * Returns true only after updating the widget from a message with at least three parts. An
     * empty message or one with fewer parts returns false and leaves the widget unchanged; tabId,
     * type and pin are not consulted.
     */
    @Override
    public boolean canHandlePin(Project project, Widget widget, int tabId, PinType type, int pin, String message) {
        if (!TextUtils.isEmpty(message)) {
            TimeInput timeInput = (TimeInput) widget;
            String[] messageArray = HardwareMessage.split(message);

            if (messageArray.length < 3) {
                return false;
            } else {
                // Start and stop are converted with Time.intFromString before any field is
                // written, so both are parsed even though the writes come later.
                int startAt = Time.intFromString(messageArray[0]);
                int stopAt = Time.intFromString(messageArray[1]);
                String tzName = messageArray[2];

                // A fourth part holds the days. For example "1,3" gives days [1, 3], while an
                // empty fourth part gives an empty list.
                if (messageArray.length >= 4) {
                    String daysStr = messageArray[3];

                    ArrayList<Integer> days = new ArrayList<>();
                    if (!TextUtils.isEmpty(daysStr)) {
                        // String.split drops trailing empty pieces, so "1,3," yields the same two
                        // days as "1,3".
                        for (String day : daysStr.split(",")) {
                            int timeDay = NumberParser.parseInt(day);
                            // -1 marks an unparsable day
                            if (timeDay != -1) {
                                days.add(timeDay);
                            }
                        }
                    }
                    timeInput.setDays(days);
                } else {
                    // With only three parts the days are reset to an empty list instead of keeping
                    // the previous selection.
                    timeInput.setDays(new ArrayList<Integer>(0));
                }

                timeInput.setStartAt(startAt);
                timeInput.setStopAt(stopAt);
                timeInput.setTzName(tzName);

                return true;
            }
        }

        return false;
    }

}
