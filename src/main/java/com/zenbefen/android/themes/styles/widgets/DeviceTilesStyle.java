/*
 * Style for device tiles: text style strings, a base palette array and colors with alphas for
 * light, dark, offline and grid states. Light and dark colors are combined with their alphas
 * through AppTheme.parseColor on first request and then cached. getPallete builds a fresh
 * ThemePalette from the palette array, applies the theme, then appends the cached light and dark
 * colors.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.body.ThemePalette;
import com.zenbefen.android.themes.styles.WidgetStyle;

public class DeviceTilesStyle extends WidgetStyle {

    private String tileTitleTextStyle;
    private String tileValueTextStyle;
    private String tileSuffixTextStyle;
    private String tileSortTextStyle;
    private String templateTitleTextStyle;

    private int[] palette;
    private int lightColor;
    private float lightAlpha = 1F;

    private int darkColor;
    private float darkAlpha = 1F;

    private int actionLayoutColor;

    private int buttonColor;
    private int addDeviceButtonColor;

    private int offlineColor;
    private float offlineAlpha = 1F;

    private int gridElementColor;
    private float gridElementAlpha = 1F;

    /**
     * Zero means not yet computed; if parseColor itself yields 0, the value is parsed again on
     * every call.
     */
    private int lightColorValue = 0;
    private int darkColorValue = 0;

    public int getActionLayoutColor() {
        return actionLayoutColor;
    }

    public int getAddDeviceButtonColor() {
        return addDeviceButtonColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    /**
     * The first AppTheme passed decides the cached value; later calls with another theme get that
     * same result.
     */
    public int getDarkColor(AppTheme appTheme) {
        if (darkColorValue == 0) {
            darkColorValue = appTheme.parseColor(darkColor, darkAlpha);
        }
        return darkColorValue;
    }

    public float getGridElementAlpha() {
        return gridElementAlpha;
    }

    public int getGridElementColor() {
        return gridElementColor;
    }

    public int getLightColor(AppTheme appTheme) {
        if (lightColorValue == 0) {
            lightColorValue = appTheme.parseColor(lightColor, lightAlpha);
        }
        return lightColorValue;
    }

    public float getOfflineAlpha() {
        return offlineAlpha;
    }

    public int getOfflineColor() {
        return offlineColor;
    }

    /**
     * Each call builds a new ThemePalette; applyTheme runs before the two extra colors are added,
     * and the light color goes in before the dark one.
     */
    public ThemePalette getPallete(AppTheme appTheme) {
        ThemePalette palette = new ThemePalette(appTheme, this.palette);
        palette.applyTheme(appTheme);
        palette.addColor(getLightColor(appTheme));
        palette.addColor(getDarkColor(appTheme));
        return palette;
    }

    public String getTemplateTitleTextStyle() {
        return templateTitleTextStyle;
    }

    public String getTileSortTextStyle() {
        return tileSortTextStyle;
    }

    public String getTileSuffixTextStyle() {
        return tileSuffixTextStyle;
    }

    public String getTileTitleTextStyle() {
        return tileTitleTextStyle;
    }

    public String getTileValueTextStyle() {
        return tileValueTextStyle;
    }
}
