/*
 * Shows a temperature sensor's label, pin name and value in a header-and-value layout. onAfterBind
 * formats the value with a Celsius or Fahrenheit string resource and colors it with the sensor's
 * color, while onApplyTheme gives the value the theme's value-display text style.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class TemperatureSensorWidgetBinder extends BaseWidgetAdapter {

    public TemperatureSensorWidgetBinder() {
        // Unlike the other binders, it also passes a title string id to the base adapter along
        // with the layout.
        super(AppResources.LayoutIds.control_temp_sensor, AppResources.StringIds.widget_temp_sensor_title);
    }

    @Override
    public void onRecycle(View view) {
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        TemperatureSensor sensor = (TemperatureSensor) widget;

        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(AppResources.ViewIds.header);
        TextView valueView = (TextView) view.findViewById(AppResources.ViewIds.value);

        setHeaderTitle(headerView, widget.getLabel());
        // The pin name is requested with the inverse of the project's active flag.
        final String pinLabel = FormatUtils.getWidgetPinName(sensor, project.isActive() == false);
        headerView.setValueText(pinLabel);

        // An empty value clears the text rather than showing a unit symbol alone.
        if (TextUtils.isEmpty(sensor.getValue())) {
            valueView.setText("");
        } else {
            if (sensor.isCelsius()) {
                valueView.setText(valueView.getResources().getString(AppResources.StringIds.format_celsius, sensor.getValue()));
            } else {
                valueView.setText(valueView.getResources().getString(AppResources.StringIds.format_fahrenheit, sensor.getValue()));
            }
        }

        valueView.setTextColor(sensor.getColor());
    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme themeForProject, Widget widget) {
        View valueView = view.findViewById(AppResources.ViewIds.value);
        // The value uses the same shared value-display text style as other value widgets, taken
        // from the project's theme.
        themeManager.applyTextStyle((TextView) valueView, themeForProject, themeForProject.getTextStyle(themeForProject.widget.valueDisplay.getValueTextStyle()));
    }

}
