/*
 * Read-only graph style: a timestamp label text style plus color and alpha pairs for the grid
 * background and grid lines.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class GraphStyle extends WidgetStyle {

    private String timestampLabelTextStyle;
    private int gridBackgroundColor;
    /**
     * Both alphas lack initializers and so read 0F until assigned.
     */
    private float gridBackgroundAlpha;
    private int gridLinesColor;
    private float gridLinesAlpha;

    public float getGridBackgroundAlpha() {
        return gridBackgroundAlpha;
    }

    public int getGridBackgroundColor() {
        return gridBackgroundColor;
    }

    public float getGridLinesAlpha() {
        return gridLinesAlpha;
    }

    public int getGridLinesColor() {
        return gridLinesColor;
    }

    public String getTimestampLabelTextStyle() {
        return timestampLabelTextStyle;
    }

}
