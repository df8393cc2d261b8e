/*
 * Binds one tile template cell: shows its name, or a hint when the name is empty, fills the
 * background with the template color, and picks a readable text color. Theme values (dark and
 * light colors, whether the theme is light, the palette and the title text style) are cached per
 * holder. They are reloaded only when the theme name changes, and the first bind always loads them
 * because themeName starts null.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.utils.BitmapUtil;

class TemplateViewHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private String themeName;
    private boolean light = false;
    private int lightColor = Color.WHITE;
    private int darkColor = Color.BLACK;
    private ThemePalette palette;

    TemplateViewHolder(View v) {
        super(v);

        this.nameView = (TextView) v.findViewById(AppResources.ViewIds.template_name);
    }

    public void bind(TileTemplate template, String newThemeName) {
        if (themeName == null || !TextUtils.equals(newThemeName, themeName)) {
            themeName = newThemeName;

            ThemeManager themeManager = ThemeManager.getInstance();
            AppTheme appTheme = themeManager.getTheme(themeName);
            DeviceTilesStyle style = appTheme.widget.deviceTiles;

            darkColor = style.getDarkColor(appTheme);
            lightColor = style.getLightColor(appTheme);
            light = appTheme.isLight();
            palette = style.getPallete(appTheme);

            themeManager.applyTextStyle(nameView, appTheme, appTheme.getTextStyle(style.getTemplateTitleTextStyle()));
        }

        if (TextUtils.isEmpty(template.getName())) {
            this.nameView.setText(AppResources.StringIds.hint_template);
        } else {
            this.nameView.setText(template.getName());
        }

        int color = template.getColor();
        // Special colors are resolved through the cached palette into gradient colors, and the
        // last one serves as the solid background.
        if (BitmapUtil.isSpecialColor(color)) {
            int[] colors = BitmapUtil.getGradientColors(color, palette);
            color = colors[colors.length - 1];
        }

        this.itemView.setBackgroundColor(color);

        // Text takes the opposite of the background when it equals the dark or light color;
        // otherwise a light theme gets dark text and a dark theme gets light text.
        if (color == darkColor) {
            nameView.setTextColor(lightColor);
        } else if (color == lightColor) {
            nameView.setTextColor(darkColor);
        } else {
            if (light) {
                nameView.setTextColor(darkColor);
            } else {
                nameView.setTextColor(lightColor);
            }
        }

        // Text alignment follows the template's alignment setting.
        this.nameView.setGravity(template.getAlignment().getGravity());
    }

}
