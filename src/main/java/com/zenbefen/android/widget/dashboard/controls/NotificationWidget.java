/*
 * Sets up a notification widget's layout and tints its image with the theme's default notification
 * color. Nothing is bound, no listener is kept, and recycling does nothing. Unlike the sensor
 * adapters, the constructor passes no empty-title resource.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

/**
 * An adapter for Notification widget.
 */
public class NotificationWidget extends BaseWidgetAdapter {

    public NotificationWidget() {
        super(AppResources.LayoutIds.control_notification);
    }

    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ImageView imageView = (ImageView) view.findViewById(AppResources.ViewIds.image);
        // The image is not null-checked here, so the layout must contain this view.
        imageView.setColorFilter(appTheme.getDefaultColor(WidgetType.NOTIFICATION));
    }

    @Override
    public void onRecycle(View view) {

    }

}
