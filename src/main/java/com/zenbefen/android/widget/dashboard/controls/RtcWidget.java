/*
 * Displays the RTC widget as one image tinted with the theme's default color for WidgetType.RTC;
 * it sets no listeners or tags, so binding and recycling have nothing to do.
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

public class RtcWidget extends BaseWidgetAdapter {

    public RtcWidget() {
        super(AppResources.LayoutIds.control_rtc);
    }

    @Override
    protected void onBind(Context context, View root, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View root, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        // The tint is set on every theme application, so switching themes recolors the image.
        ImageView imageView = (ImageView) root.findViewById(AppResources.ViewIds.image);
        imageView.setColorFilter(appTheme.getDefaultColor(WidgetType.RTC));
    }

    @Override
    public void onRecycle(View root) {

    }
}
