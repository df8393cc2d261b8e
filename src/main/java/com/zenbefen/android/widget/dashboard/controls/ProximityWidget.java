/*
 * Shows a proximity sensor as a near or far text. After binding, the header shows the widget label
 * and a pin name, and the value text shows the sensor state in the widget color. Theming applies
 * the value display's text style. onBind and onRecycle do nothing.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.ProximitySensor;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

/**
 * An adapter for Proximity sensor widget.
 */
public class ProximityWidget extends BaseWidgetAdapter {

    public ProximityWidget() {
        super(AppResources.LayoutIds.control_proximity_sensor, WidgetType.PROXIMITY.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.valueDisplay.getValueTextStyle());
        themeManager.applyTextStyle((TextView) view.findViewById(AppResources.ViewIds.value), appTheme, textStyle);
    }

    @Override
    public void onRecycle(View view) {

    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        // The cast assumes the bound widget is a ProximitySensor.
        ProximitySensor sensor = (ProximitySensor) widget;
        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(AppResources.ViewIds.header);
        TextView valueView = (TextView) view.findViewById(AppResources.ViewIds.value);

        setHeaderTitle(headerView, widget.getLabel());

        // The flag is true exactly when the project is not active.
        headerView.setValueText(FormatUtils.getWidgetPinName(sensor, !project.isActive()));

        String value = sensor.getValue();
        // Only the exact string "1" means near. TextUtils.equals accepts null, so null, empty, "0"
        // or any other text shows far.
        if (TextUtils.equals(value, "1")) {
            valueView.setText(AppResources.StringIds.prompt_near);
        } else {
            valueView.setText(AppResources.StringIds.prompt_far);
        }
        // The text color is reapplied on every bind without comparing it to a stored color.
        valueView.setTextColor(sensor.getColor());
    }

}
