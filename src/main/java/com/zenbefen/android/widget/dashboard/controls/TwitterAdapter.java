/*
 * Shows a Twitter notification widget as an icon: the "on" image when the widget has a secret and
 * the "off" image otherwise. onApplyTheme parses the theme's Twitter colour into a field, and
 * onAfterBind applies it again after swapping the image.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;

/**
 * Twitter adapter.
 */
public class TwitterAdapter extends BaseWidgetAdapter {

    /**
     * Set in onApplyTheme and reused in onAfterBind; it is 0 until the theme has been applied.
     */
    private int iconColor;

    public TwitterAdapter() {
        // Unlike the other adapters here, no empty-title resource is passed to the base
        // constructor.
        super(AppResources.LayoutIds.control_twitter);
    }

    @Override
    protected void onBind(Context context, View v, Project project, Widget widget) {

    }

    @Override
    protected void onApplyTheme(Context context, View v, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        ImageView imageView = (ImageView) v.findViewById(AppResources.ViewIds.image);
        iconColor = appTheme.parseColor(appTheme.widget.twitter.getColor());
        imageView.setColorFilter(iconColor);
    }

    @Override
    public void onRecycle(View v) {

    }

    @Override
    public void onAfterBind(View v, final Project project, Widget widget) {
        // The inherited onAfterBind runs first; this class only chooses and tints the icon.
        super.onAfterBind(v, project, widget);

        ImageView imageView = (ImageView) v.findViewById(AppResources.ViewIds.image);
        // A non-null secret selects the "on" icon.
        if (((Twitter) widget).getSecret() != null) {
            imageView.setImageResource(AppResources.DrawableIds.icn_twitter_on);
        } else {
            imageView.setImageResource(AppResources.DrawableIds.icn_twitter_off);
        }
        // The colour filter is set again with SRC_ATOP after the image resource changes, using the
        // colour parsed from the theme.
        imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
    }

}
