/*
 * Renders a fixed icon for the eventor widget: onBind and onRecycle do nothing, and the only
 * visual work is in onApplyTheme, which tints the icon with the theme's default color for the
 * EVENTOR widget type.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class EventorWidget extends BaseWidgetAdapter {

    public EventorWidget() {
        super(AppResources.LayoutIds.control_eventor);
    }

    @Override
    protected void onBind(@NonNull Context appContext, @NonNull View rootView, @NonNull Project project, @NonNull Widget widget) {
    }

    @Override
    protected void onApplyTheme(@NonNull Context appContext, @NonNull View rootView, @NonNull ThemeManager manager, @NonNull AppTheme appTheme, @NonNull Widget widget) {
        ImageView iconView = (ImageView) rootView.findViewById(AppResources.ViewIds.image);
        // The tint comes from the theme's default for the widget type rather than from a
        // per-widget color, so under one theme every eventor icon gets the same color.
        iconView.setColorFilter(appTheme.getDefaultColor(WidgetType.EVENTOR));
    }

    @Override
    public void onRecycle(@NonNull View rootView) {
    }

}
