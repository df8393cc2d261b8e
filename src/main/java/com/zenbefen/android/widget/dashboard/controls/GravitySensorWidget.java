/*
 * Shows a gravity sensor widget as a static image below a header. onApplyTheme tints the image
 * with the theme's default gravity colour. onAfterBind sets the header title from the label and
 * adds the pin name, passing a flag that is true while the project is not active. No sensor value
 * is displayed.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GravitySensor;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class GravitySensorWidget extends BaseWidgetAdapter {

    public GravitySensorWidget() {
        super(AppResources.LayoutIds.control_gravity_sensor, WidgetType.GRAVITY.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View convertView, Project project, Widget inWidget) {
    }

    @Override
    protected void onApplyTheme(Context context, View convertView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // The layout may lack this image view, so tinting is skipped when findViewById returns
        // null.
        ImageView imageView = (ImageView) convertView.findViewById(AppResources.ViewIds.image);
        if (imageView != null) {
            imageView.setColorFilter(appTheme.getDefaultColor(WidgetType.GRAVITY));
        }
    }

    @Override
    public void onRecycle(View convertView) {
        //do nothing
    }

    @Override
    public void onAfterBind(View convertView, Project project, Widget inWidget) {
        GravitySensor widget = (GravitySensor) inWidget;

        WidgetHeaderView widgetHeader = (WidgetHeaderView) convertView.findViewById(AppResources.ViewIds.header);

        setHeaderTitle(widgetHeader, inWidget.getLabel());
        widgetHeader.setValueText(FormatUtils.getWidgetPinName(widget, project.isActive() ? false : true));
    }

}
