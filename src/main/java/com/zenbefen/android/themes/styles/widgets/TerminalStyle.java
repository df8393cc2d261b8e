/*
 * Read-only terminal style: input line text style and background, dark, light and default colors.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class TerminalStyle extends WidgetStyle {

    private String inputLineTextStyle;
    private int backgroundColor;
    private int darkColor;
    private int lightColor;
    /**
     * Only defaultColor has an initializer; background, dark and light stay 0 until assigned.
     */
    private int defaultColor = 0xFFFFFFFF;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDarkColor() {
        return darkColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public String getInputLineTextStyle() {
        return inputLineTextStyle;
    }

    public int getLightColor() {
        return lightColor;
    }

}
