/*
 * Read-only LED style holding a single stroke color, 0 unless assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class LedStyle extends WidgetStyle {

    private int strokeColor;

    public int getStrokeColor() {
        return strokeColor;
    }

}
