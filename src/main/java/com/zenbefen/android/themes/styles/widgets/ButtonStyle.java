/*
 * Read-only button style: base and selected-text colors, a text style string, stroke width and two
 * corner radius settings, each reached through a getter.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class ButtonStyle extends WidgetStyle {

    private int baseColor;
    private int textSelectedColor;
    private String textStyle;
    /**
     * Stroke starts at 1 and the percent radius at -1 unless something assigns them, while the
     * plain cornerRadius starts at 0.
     */
    private int stroke = 1;
    private int cornerRadius;
    private int cornerRadiusInPercent = -1;

    public int getBaseColor() {
        return baseColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public int getStroke() {
        return stroke;
    }

    public int getTextSelectedColor() {
        return textSelectedColor;
    }

    public String getTextStyle() {
        return textStyle;
    }

    @Override
    public String toString() {
        return "ButtonWidget{" +
                "baseColor=" + baseColor +
                ", textStyle='" + textStyle + '\'' +
                '}';
    }
}
