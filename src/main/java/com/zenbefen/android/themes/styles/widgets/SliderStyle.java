/*
 * Read-only slider style covering path, progress, handle stroke, fill, corner and shadow, and
 * strips, each through a getter.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class SliderStyle extends WidgetStyle {

    /**
     * getHandleStrokeColor returns this constant until a value is assigned, which lets callers
     * tell that case apart from an assigned 0; it equals Integer.MIN_VALUE.
     */
    public static final int NON_COLOR = 0x80000000;

    private int pathColor;
    private int pathCornerRadius;
    private float pathAlpha;

    private int progressCornerRadius;

    private int handleStrokeColor = NON_COLOR;
    private int handleStrokeWidth;
    private int handleFillColor;
    private int handleCornerRadius;

    private int handleShadowColor;
    /**
     * Shadow blur and alpha, like pathAlpha, start at 0F since they have no initializer.
     */
    private float handleShadowBlur;
    private float handleShadowAlpha;

    private int stripsColor;

    public int getHandleCornerRadius() {
        return handleCornerRadius;
    }

    public int getHandleFillColor() {
        return handleFillColor;
    }

    public float getHandleShadowAlpha() {
        return handleShadowAlpha;
    }

    public float getHandleShadowBlur() {
        return handleShadowBlur;
    }

    public int getHandleShadowColor() {
        return handleShadowColor;
    }

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }

    public float getPathAlpha() {
        return pathAlpha;
    }

    public int getPathColor() {
        return pathColor;
    }

    public int getPathCornerRadius() {
        return pathCornerRadius;
    }

    public int getProgressCornerRadius() {
        return progressCornerRadius;
    }

    public int getStripsColor() {
        return stripsColor;
    }

    /**
     * Declared after the getters but initialized with the other fields at construction; false
     * unless assigned.
     */
    private boolean stripsStrictColor = false;

    public boolean isStripsStrictColor() {
        return stripsStrictColor;
    }

}
