/*
 * Shows the bridge widget as a static icon. Its only work is in onApplyTheme, which tints the
 * image with the theme's default color for the bridge type, and the other hooks are empty.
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
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class BridgeControl extends BaseWidgetAdapter {

    public BridgeControl() {
        super(LayoutIds.control_bridge);
    }

    @Override
    protected void onBind(Context context, View rootView, Project project, Widget widget) {
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ImageView imageView = rootView.findViewById(ViewIds.image);
        // With no mode argument, setColorFilter uses SRC_ATOP, so the image is recolored but keeps
        // its shape.
        imageView.setColorFilter(appTheme.getDefaultColor(WidgetType.BRIDGE));
    }

    @Override
    public void onRecycle(View rootView) {
    }
}
