/*
 * Read-only gauge style with min/max and value label text styles and a path background color and
 * alpha.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class GaugeStyle extends WidgetStyle {

    private String minMaxLabelTextStyle;
    private String valueLabelTextStyle;
    private int pathBackgroundColor;
    /**
     * No initializer, so this alpha is 0F unless assigned, unlike styles that start their alphas
     * at 1F.
     */
    private float pathBackgroundAlpha;

    public String getMinMaxLabelTextStyle() {
        return minMaxLabelTextStyle;
    }

    public float getPathBackgroundAlpha() {
        return pathBackgroundAlpha;
    }

    public int getPathBackgroundColor() {
        return pathBackgroundColor;
    }

    public String getValueLabelTextStyle() {
        return valueLabelTextStyle;
    }

}
