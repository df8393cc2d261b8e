/*
 * Binds a light sensor widget's view. The constructor gives the base adapter the layout and the
 * light type's empty-title resource. Theming styles the value text view. On every bind,
 * onAfterBind writes the header title, the pin name and the value text with its colour. onBind and
 * onRecycle do nothing, so all per-widget content is set in onAfterBind.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.AppResources.StringIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.LightSensor;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class LightSensorWidget extends BaseWidgetAdapter {

    public LightSensorWidget() {
        super(AppResources.LayoutIds.control_light_sensor, WidgetType.LIGHT.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View convertView, Project project, Widget widget) {
    }

    @Override
    protected void onApplyTheme(Context context, View convertView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        themeManager.applyTextStyle((TextView) convertView.findViewById(ViewIds.value), appTheme,
                appTheme.getTextStyle(appTheme.widget.valueDisplay.getValueTextStyle()));
    }

    @Override
    public void onRecycle(View convertView) {
    }

    @Override
    public void onAfterBind(View convertView, Project project, Widget widget) {
        // The cast requires that this adapter is only bound to LightSensor widgets; any other
        // Widget subtype throws ClassCastException here.
        LightSensor lightSensor = (LightSensor) widget;

        WidgetHeaderView headerView = (WidgetHeaderView) convertView.findViewById(ViewIds.header);
        TextView valueTextView = (TextView) convertView.findViewById(ViewIds.value);

        setHeaderTitle(headerView, widget.getLabel());
        // The second argument is true whenever the project is not active, so the pin-name
        // formatting can differ between the edit and running states.
        headerView.setValueText(FormatUtils.getWidgetPinName(lightSensor, !project.isActive()));

        // A null or empty value clears the text instead of formatting it, so a reused view never
        // keeps a reading from an earlier bind.
        if (!TextUtils.isEmpty(lightSensor.getValue())) {
            valueTextView.setText(valueTextView.getResources().getString(StringIds.format_lux, lightSensor.getValue()));
        } else {
            valueTextView.setText("");
        }

        // The text colour comes from the sensor widget itself, not from the theme.
        valueTextView.setTextColor(lightSensor.getColor());
    }

}
