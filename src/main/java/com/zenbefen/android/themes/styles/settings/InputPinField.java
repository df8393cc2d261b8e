/*
 * Holds the look of a PIN entry field: text style names for normal, selected and help text, an
 * array of pin colors, a corner radius, and stroke width, color, normal alpha and pressed alpha.
 * Every value is read through a getter. Only the stroke color and the main text style can be
 * changed afterwards, through setters.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class InputPinField {

    private String textStyle;
    private String selectedTextStyle;
    private String helpTextStyle;
    private int[]  pinColors;
    private int    cornerRadius;
    private int    strokeWidth;
    private int    strokeColor;
    private float  strokeAlpha;
    private float  strokePressedAlpha;

    public int getCornerRadius() {
        return cornerRadius;
    }

    public String getHelpTextStyle() {
        return helpTextStyle;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this object.
     */
    public int[] getPinColors() {
        return pinColors;
    }

    public String getSelectedTextStyle() {
        return selectedTextStyle;
    }

    /**
     * @return a value in range [0-1]
     */
    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * @return a value in range [0-1]
     */
    public float getStrokePressedAlpha() {
        return strokePressedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public String getTextStyle() {
        return textStyle;
    }

    /**
     * Replaces the value later returned by getStrokeColor, with no range check.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }
}
