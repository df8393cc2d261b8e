/*
 * Read-only level style: path color, path alpha and corner radius, each 0 or 0F unless assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class LevelStyle extends WidgetStyle {

    private int pathColor;
    private int cornerRadius;
    private float pathAlpha;

    public int getCornerRadius() {
        return cornerRadius;
    }

    public float getPathAlpha() {
        return pathAlpha;
    }

    public int getPathColor() {
        return pathColor;
    }

}
