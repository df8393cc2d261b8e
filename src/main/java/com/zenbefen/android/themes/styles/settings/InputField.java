package com.zenbefen.android.themes.styles.settings;

/**
 * Style for text input fields; NONE marks an unset color or percent radius.
 */
public class InputField {

    /**
     * Separate from ButtonStyle.NONE but with the same value.
     */
    public static final int NONE = -1;

    private String textStyle;
    private float  hintAlpha;
    private int    cornerRadius;
    /**
     * Defaults to NONE, so an unset percent radius isn't read as zero percent.
     */
    private int    cornerRadiusInPercent = NONE;
    private int    backgroundColor       = NONE;
    /**
     * Unlike the background color, alphas default to 0 when not set, which gives full
     * transparency.
     */
    private float  backgroundAlpha;
    private int    strokeWidth;
    private int    strokeColor;
    private float  strokeAlpha;
    /**
     * Stroke alpha used when the field is not selected.
     */
    private float  strokeUnselectedAlpha;

    /**
     * @return a value in range [0-1]
     */
    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    /**
     * @return a value that is set has {@link InputField#NONE}
     * if value not set
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * @return value that is set has {@link InputField#NONE}
     * if value not set
     */
    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    /**
     * @return a value in range [0-1]
     */
    public float getHintAlpha() {
        return hintAlpha;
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
    public float getStrokeUnselectedAlpha() {
        return strokeUnselectedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
