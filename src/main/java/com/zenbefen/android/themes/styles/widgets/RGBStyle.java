/*
 * Read-only RGB style: handle stroke color and width plus a text style for pin values, all 0 or
 * null by default.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class RGBStyle extends WidgetStyle {

    private int handleStrokeColor;
    private int handleStrokeWidth;
    private String pinValuesTextStyle;

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }

    public String getPinValuesTextStyle() {
        return pinValuesTextStyle;
    }

}
