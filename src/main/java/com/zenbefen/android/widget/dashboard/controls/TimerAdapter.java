/*
 * Shows a timer widget's start time in the view's value field, tinted with the widget colour and
 * headed by its label and pin name. onApplyTheme sets the text style and colour and records the
 * colour in a view tag, which updateColor checks on each bind before setting it again.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Time;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.TimerStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

/**
 * Timer adapter.
 */
public class TimerAdapter extends BaseWidgetAdapter {

    public TimerAdapter() {
        super(AppResources.LayoutIds.control_timer, WidgetType.TIMER.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View v, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View v, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        TimerStyle timerStyle = appTheme.widget.timer;

        TextView valueView = (TextView) v.findViewById(AppResources.ViewIds.value);
        themeManager.applyTextStyle(valueView, appTheme, appTheme.getTextStyle(timerStyle.getTimerTextStyle()));

        Timer timer = (Timer) widget;
        valueView.setTextColor(timer.getColor());
        // The tag records the applied colour so updateColor can skip an unchanged one.
        v.setTag(AppResources.ViewIds.tag_control_color, timer.getColor());
    }

    @Override
    public void onRecycle(View v) {

    }

    @Override
    public void onAfterBind(View v, final Project project, Widget widget) {
        Timer timer = (Timer) widget;
        // setting title
        WidgetHeaderView titleView = (WidgetHeaderView) v.findViewById(AppResources.ViewIds.header);
        TextView valueView = (TextView) v.findViewById(AppResources.ViewIds.value);

        setHeaderTitle(titleView, widget.getLabel());
        titleView.setValueText(FormatUtils.getWidgetPinName(timer, !project.isActive()));

        // The start time is converted from UTC to the default time zone and formatted per the
        // device's 12/24-hour preference read from the view's context.
        valueView.setText(FormatUtils.formatTime(Time.createTimeFromUTCToDefaultTZ(timer.getStartTime()), DateFormat.is24HourFormat(v.getContext())));
        updateColor(v, valueView, timer);
    }

    /**
     * The text colour is reset only when there is no cached colour or it differs from the timer's
     * colour.
     */
    private void updateColor(View v, TextView valueView, Timer timer) {
        Integer color = (Integer) v.getTag(AppResources.ViewIds.tag_control_color);
        if (color == null || color != timer.getColor()) {
            valueView.setTextColor(timer.getColor());
            v.setTag(AppResources.ViewIds.tag_control_color, timer.getColor());
        }
    }
}
