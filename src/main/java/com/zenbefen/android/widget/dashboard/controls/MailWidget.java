/*
 * Shows a fixed email icon for a mail widget. onBind sets the drawable, and onApplyTheme tints it
 * with the theme's mail colour in SRC_ATOP mode, which recolours the icon's visible pixels and
 * keeps its transparency. The widget holds no per-widget data, so onRecycle does nothing and
 * onAfterBind only defers to the base adapter.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.AppResources.DrawableIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class MailWidget extends BaseWidgetAdapter {

    public MailWidget() {
        super(AppResources.LayoutIds.control_mail);
    }

    @Override
    protected void onBind(Context context, View convertView, Project project, Widget widget) {
        ((ImageView) convertView.findViewById(ViewIds.image)).setImageResource(DrawableIds.ic_widget_email);
    }

    @Override
    protected void onApplyTheme(Context context, View convertView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ImageView imageView = (ImageView) convertView.findViewById(ViewIds.image);
        // The theme stores the colour as a value that parseColor converts to an int before it is
        // used as a filter.
        imageView.setColorFilter(appTheme.parseColor(appTheme.widget.mail.getColor()), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onRecycle(View convertView) {
    }

    @Override
    public void onAfterBind(View convertView, Project project, Widget widget) {
        super.onAfterBind(convertView, project, widget);
    }
}
