/*
 * Adapts an accelerometer sensor widget to the dashboard. The constructor gives the base adapter a
 * layout and an empty-title string. Theming tints the image with the theme's default accelerometer
 * color. After binding, the header shows the widget label and a pin name. onBind and onRecycle are
 * empty, so no listener or per-view state is kept between binds.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.AccelerometerSensor;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

/**
 * An adapter for Accelerometer sensor widget.
 */
public class AccelerometerWidget extends BaseWidgetAdapter {

    public AccelerometerWidget() {
        super(AppResources.LayoutIds.control_accelerometer_sensor, WidgetType.ACCELEROMETER.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // The image lookup is null-checked, so a layout without this view is skipped instead of
        // failing.
        ImageView imageView = (ImageView) view.findViewById(AppResources.ViewIds.image);
        if (imageView != null) {
            imageView.setColorFilter(appTheme.getDefaultColor(WidgetType.ACCELEROMETER));
        }
    }

    @Override
    public void onRecycle(View view) {

    }

    @Override
    public void onAfterBind(View view, Project project, Widget widget) {
        // The cast assumes the bound widget is an AccelerometerSensor; any other widget type
        // throws ClassCastException here.
        AccelerometerSensor accelerometerSensor = (AccelerometerSensor) widget;

        WidgetHeaderView headerView = (WidgetHeaderView) view.findViewById(AppResources.ViewIds.header);
        setHeaderTitle(headerView, widget.getLabel());

        // The second argument is true exactly when the project is not active.
        headerView.setValueText(FormatUtils.getWidgetPinName(accelerometerSensor, !project.isActive()));
    }

}
