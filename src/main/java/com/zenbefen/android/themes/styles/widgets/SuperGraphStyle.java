/*
 * Read-only style for a rich graph with title, axis, legend, message, value, period, position and
 * goal text styles, plus colors and alphas for areas, bars, fills, the value bar, period
 * selection, position markers and the goal line and tint. Default text sizes are 12, 16 and 24,
 * and most single alphas start at 1F.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public final class SuperGraphStyle extends WidgetStyle {

    private String titleTextStyle;
    private String axisTextStyle;

    private String messageTextStyle;
    /**
     * Three fixed size steps used unless assigned; TimeInputStyle keeps the same trio but with 0
     * defaults.
     */
    private int smallTextSize = 12;
    private int mediumTextSize = 16;
    private int largeTextSize = 24;

    private int buttonIconColor;

    private String legendTextStyle;
    private float areaAlpha = 1F;
    private float barAlpha = 1F;
    /**
     * No initializer, so this is null unless assigned, while the single-valued alphas next to it
     * default to 1F.
     */
    private float[] gradientFillAlpha;
    private float binaryFillAlpha = 1F;

    private int valueBarBackgroundColor;
    private float valueBarBackgroundAlpha = 1F;
    private String valueTextStyle;

    /**
     * Period, position and goal colors have no initializers and read 0 until assigned;
     * goalTintAlpha alone among these fields starts at 1F.
     */
    private int periodSelectionColor;
    private String periodTextStyle;

    private int positionLineColor;
    private int positionBackgroundColor;
    private String positionTextStyle;

    private String goalTextStyle;
    private int goalLineColor;
    private int goalTintColor;
    private float goalTintAlpha = 1F;

    public float getAreaAlpha() {
        return areaAlpha;
    }

    public String getAxisTextStyle() {
        return axisTextStyle;
    }

    public float getBarAlpha() {
        return barAlpha;
    }

    public float getBinaryFillAlpha() {
        return binaryFillAlpha;
    }

    public int getButtonIconColor() {
        return buttonIconColor;
    }

    public int getGoalLineColor() {
        return goalLineColor;
    }

    public String getGoalTextStyle() {
        return goalTextStyle;
    }

    public float getGoalTintAlpha() {
        return goalTintAlpha;
    }

    public int getGoalTintColor() {
        return goalTintColor;
    }

    /**
     * Hands out the stored array itself, so a caller writing into it changes this style; it
     * returns null when never assigned.
     */
    public float[] getGradientFillAlpha() {
        return gradientFillAlpha;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

    public String getLegendTextStyle() {
        return legendTextStyle;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public int getPeriodSelectionColor() {
        return periodSelectionColor;
    }

    public String getPeriodTextStyle() {
        return periodTextStyle;
    }

    public int getPositionBackgroundColor() {
        return positionBackgroundColor;
    }

    public int getPositionLineColor() {
        return positionLineColor;
    }

    public String getPositionTextStyle() {
        return positionTextStyle;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public float getValueBarBackgroundAlpha() {
        return valueBarBackgroundAlpha;
    }

    public int getValueBarBackgroundColor() {
        return valueBarBackgroundColor;
    }

    public String getValueTextStyle() {
        return valueTextStyle;
    }

}
