/*
 * Shows a cover widget whose title is its widget type name, set in onAfterBind. The bind, theme
 * and recycle hooks are empty.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

public class CoverControl extends BaseWidgetAdapter {

    public CoverControl() {
        super(LayoutIds.control_cover);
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
        // Uses the enum's toString rather than the user label, so the title ignores any label the
        // widget carries.
        setTitle(rootView, widget.getType().toString());
    }
}
