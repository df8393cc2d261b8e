/*
 * Displays a barometer sensor widget. onAfterBind puts the widget label and a pin name in the
 * header and fills the value text from the sensor's reading, formatted through a string resource
 * and drawn in the sensor's color. The bind, theme and recycle hooks are empty, so every visible
 * change comes from onAfterBind.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.StringIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.BarometerSensor;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class BarometerControl extends BaseWidgetAdapter {

    public BarometerControl() {
        // Passes the barometer layout and the barometer type's empty-title resource to the base
        // adapter.
        super(LayoutIds.control_barometer_sensor, WidgetType.BAROMETER.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View rootView, Project project, Widget widget) {
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
    }

    @Override
    public void onRecycle(View rootView) {
    }

    @Override
    public void onAfterBind(View rootView, Project project, Widget widget) {
        // The cast requires that this adapter is bound only to BarometerSensor widgets; any other
        // Widget subtype throws ClassCastException here.
        BarometerSensor sensor = (BarometerSensor) widget;

        WidgetHeaderView headerView = rootView.findViewById(ViewIds.header);
        TextView valueText = rootView.findViewById(ViewIds.value);

        setHeaderTitle(headerView, widget.getLabel());
        // The second argument is true when the project is not active, so the pin name can be
        // formatted differently for a stopped project.
        headerView.setValueText(FormatUtils.getWidgetPinName(sensor, !project.isActive()));

        // A null or empty reading clears the text instead of filling the format string with an
        // empty argument.
        if (TextUtils.isEmpty(sensor.getValue())) {
            valueText.setText("");
        } else {
            Resources res = valueText.getResources();
            valueText.setText(res.getString(StringIds.format_barometer, sensor.getValue()));
        }
        // Color is set in both branches, so a cleared value still takes the sensor's color.
        valueText.setTextColor(sensor.getColor());
    }

}
