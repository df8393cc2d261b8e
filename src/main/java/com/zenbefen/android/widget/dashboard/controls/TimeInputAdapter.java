/*
 * Displays a time-input widget as a single time or a start–stop range, optionally followed by a
 * line of weekday names. onApplyTheme applies the time and week text styles, keeps three text
 * sizes from the theme in fields and sets the widget colour. onAfterBind formats the times, builds
 * the day list and then picks the text size: small when days are shown, medium for a range without
 * days and large for a single time. The applied colour is cached in a view tag so updateColor only
 * resets it when the widget colour changes.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TimeInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.TimeInputStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

import java.util.ArrayList;

/**
 * TimeInput Adapter.
 */
public class TimeInputAdapter extends BaseWidgetAdapter {

    /**
     * Indexed by day minus one, so day 1 maps to the first entry and day 7 to the last.
     */
    private static final int[] dayNameResIds = {
            AppResources.StringIds.monday,
            AppResources.StringIds.tuesday,
            AppResources.StringIds.wednesday,
            AppResources.StringIds.thusday,
            AppResources.StringIds.friday,
            AppResources.StringIds.saturday,
            AppResources.StringIds.sunday
    };

    /**
     * Sizes in sp from the theme style, set in onApplyTheme and applied in onAfterBind; they are 0
     * until the theme has been applied.
     */
    private int smallTextSize;
    private int mediumTextSize;
    private int largeTextSize;

    public TimeInputAdapter() {
        super(AppResources.LayoutIds.control_time_input, WidgetType.TIME_INPUT.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View v, Project project, Widget widget) {
        TextView textView = (TextView) v.findViewById(AppResources.ViewIds.value);
        // Keeps the time or "start - stop" range on one line.
        textView.setSingleLine();
    }

    @Override
    protected void onApplyTheme(Context context, View v, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        TimeInputStyle timeInputStyle = appTheme.widget.timeInput;

        TextView valueView = (TextView) v.findViewById(AppResources.ViewIds.value);
        TextView daysView = (TextView) v.findViewById(AppResources.ViewIds.days);
        themeManager.applyTextStyle(valueView, appTheme, appTheme.getTextStyle(timeInputStyle.getTimeTextStyle()));
        themeManager.applyTextStyle(daysView, appTheme, appTheme.getTextStyle(timeInputStyle.getWeekTextStyle()));

        smallTextSize = timeInputStyle.getSmallTextSize();
        mediumTextSize = timeInputStyle.getMediumTextSize();
        largeTextSize = timeInputStyle.getLargeTextSize();

        TimeInput timeInput = (TimeInput) widget;
        valueView.setTextColor(timeInput.getColor());
        // The tag records the applied colour, which updateColor compares against on later binds.
        v.setTag(AppResources.ViewIds.tag_control_color, timeInput.getColor());
    }

    @Override
    public void onRecycle(View v) {

    }

    @Override
    public void onAfterBind(View v, final Project project, Widget widget) {
        TimeInput timeInput = (TimeInput) widget;
        // setting title
        WidgetHeaderView titleView = (WidgetHeaderView) v.findViewById(AppResources.ViewIds.header);
        TextView valueView = (TextView) v.findViewById(AppResources.ViewIds.value);
        TextView daysView = (TextView) v.findViewById(AppResources.ViewIds.days);

        setHeaderTitle(titleView, widget.getLabel());
        titleView.setValueText(FormatUtils.getWidgetPinName(timeInput, !project.isActive()));

        final Resources resources = daysView.getResources();

        // With start and stop allowed, both ends are formatted and joined with " - "; otherwise
        // only the start time is shown.
        if (timeInput.isStartStopAllowed()) {
            String formattedTimeValue = String.format("%s - %s",
                    formatTimeValue(resources, timeInput, timeInput.getStartAt()),
                    formatTimeValue(resources, timeInput, timeInput.getStopAt()));
            valueView.setText(formattedTimeValue);
        } else {
            String timeValue = formatTimeValue(resources, timeInput, timeInput.getStartAt());
            valueView.setText(timeValue);
        }

        ArrayList<Integer> days = timeInput.getDays();
        // Day names are shown only when the widget allows days of week and at least one day is
        // set.
        if (timeInput.isDayOfWeekAllowed() && !days.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            for (Integer day : days) {
                // Any day outside 1 to 7 logs an error and returns from onAfterBind, leaving the
                // days view, text size and colour as they were.
                if (day < 1 || day > 7) {
                    AppLog.logError("TimeInputViewAdapter", "zero index in days", new IllegalArgumentException());
                    return;
                } else {
                    if (buffer.length() > 0) {
                        buffer.append(", ");
                    }
                    // For example, day 3 gives index 2, the third name resource in dayNameResIds.
                    int resIndex = day - 1;
                    int dayNameResId = dayNameResIds[resIndex];
                    String dayName = resources.getString(dayNameResId);
                    buffer.append(dayName);
                }
            }

            daysView.setText(buffer);
            daysView.setVisibility(View.VISIBLE);

            // The value shrinks to the small size to leave room for the days line.
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
        } else {
            daysView.setVisibility(View.GONE);

            if (timeInput.isStartStopAllowed()) {
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mediumTextSize);
            } else {
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
            }
        }

        updateColor(v, valueView, timeInput);
    }

    /**
     * The SUNSET and SUNRISE sentinels become localized labels; any other value is turned into a
     * Time using the widget's time-zone name and formatted with its 24-hour and seconds flags.
     */
    private static String formatTimeValue(Resources resources, TimeInput timeInput, int timeToFormat) {
        if (timeToFormat == Time.SUNSET) {
            return resources.getString(AppResources.StringIds.sunset);
        } else if (timeToFormat == Time.SUNRISE) {
            return resources.getString(AppResources.StringIds.sunrise);
        } else {
            Time time = Time.createTimeFromTZ(timeToFormat, timeInput.getTzName());
            return FormatUtils.formatTimeWithOptionalSeconds(time, timeInput.is24HourFormat(), timeInput.isSecondsAllowed());
        }
    }

    /**
     * The text colour is reset only when there is no cached colour or it differs from the widget's
     * colour.
     */
    private void updateColor(View v, TextView valueView, TimeInput timeInput) {
        Integer color = (Integer) v.getTag(AppResources.ViewIds.tag_control_color);
        if (color == null || color != timeInput.getColor()) {
            valueView.setTextColor(timeInput.getColor());
            v.setTag(AppResources.ViewIds.tag_control_color, timeInput.getColor());
        }
    }
}
