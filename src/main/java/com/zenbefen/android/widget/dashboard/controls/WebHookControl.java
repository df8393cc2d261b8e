/*
 * Shows a webhook widget as an icon with a header. onApplyTheme tints the icon with the theme's
 * default webhook color. onAfterBind fills the header with the label and a pin name formatted
 * according to whether the project is active. The bind and recycle hooks are empty.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.webhook.WebHook;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.FormatUtils;
import com.zenbefen.android.widget.dashboard.WidgetHeaderView;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class WebHookControl extends BaseWidgetAdapter {

    public WebHookControl() {
        // Passes the webhook layout and the webhook type's empty-title resource to the base
        // adapter.
        super(LayoutIds.control_webhook, WidgetType.WEBHOOK.getEmptyTitleResId());
    }

    @Override
    protected void onBind(Context context, View rootView, Project project, Widget widget) {
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ImageView iconView = rootView.findViewById(ViewIds.image);
        // Only the theme's default color for the webhook type is used; the widget's own data does
        // not affect the tint.
        iconView.setColorFilter(appTheme.getDefaultColor(WidgetType.WEBHOOK));
    }

    @Override
    public void onRecycle(View rootView) {
    }

    @Override
    public void onAfterBind(View rootView, Project project, Widget widget) {
        WidgetHeaderView headerView = rootView.findViewById(ViewIds.header);
        setHeaderTitle(headerView, widget.getLabel());

        // The cast requires that the bound widget is a WebHook instance.
        WebHook webHook = (WebHook) widget;
        // Passes true when the project is not active, as the barometer control does for its
        // header.
        headerView.setValueText(FormatUtils.getWidgetPinName(webHook, !project.isActive()));
    }
}
