/*
 * Read-only LCD style: a logo image string, a message label text style and dark, light and default
 * colors.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class LCDStyle extends WidgetStyle {

    private String logoImage;
    private String messageLabelTextStyle;
    private int darkColor;
    private int lightColor;
    /**
     * Only defaultColor has an initializer; dark and light stay 0 until assigned.
     */
    private int defaultColor = 0xFFFFFFFF;

    public int getDarkColor() {
        return darkColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public String getMessageLabelTextStyle() {
        return messageLabelTextStyle;
    }

}
