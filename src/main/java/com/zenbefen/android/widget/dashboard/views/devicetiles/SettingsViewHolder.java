/*
 * Holds the settings button cell, whose icon is tinted white until a theme is applied and then
 * tinted with the theme's device tiles button color. applyTheme skips the theme lookup when the
 * name matches the one last applied, so rebinding with the same theme does no work. Because
 * themeName starts null, the first call always applies the theme.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;

class SettingsViewHolder extends RecyclerView.ViewHolder {

    private ImageView settingsButton;
    private String themeName;

    SettingsViewHolder(View v) {
        super(v);

        settingsButton = (ImageView) v.findViewById(AppResources.ViewIds.action_settings);
        settingsButton.setColorFilter(Color.WHITE);
    }

    public void applyTheme(String newThemeName) {
        if (themeName == null || !TextUtils.equals(themeName, newThemeName)) {
            themeName = newThemeName;

            AppTheme appTheme = ThemeManager.getInstance().getTheme(themeName);
            DeviceTilesStyle style = appTheme.widget.deviceTiles;
            settingsButton.setColorFilter(appTheme.parseColor(style.getButtonColor()));
        }
    }

}
