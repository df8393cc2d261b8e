/*
 * Read-only joystick style: background fill and stroke with their alphas and stroke width, plus
 * handle stroke color and width.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class JoystickStyle extends WidgetStyle {

    private int backgroundStrokeColor;
    /**
     * Neither alpha has an initializer, so both read 0F until assigned; stroke widths likewise
     * start at 0.
     */
    private float backgroundStrokeAlpha;
    private int backgroundStrokeWidth;
    private int backgroundColor;
    private float backgroundAlpha;

    /**
     * The handle has no alpha field, unlike the background colors.
     */
    private int handleStrokeColor;
    private int handleStrokeWidth;

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundStrokeAlpha() {
        return backgroundStrokeAlpha;
    }

    public int getBackgroundStrokeColor() {
        return backgroundStrokeColor;
    }

    public int getBackgroundStrokeWidth() {
        return backgroundStrokeWidth;
    }

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }

}
