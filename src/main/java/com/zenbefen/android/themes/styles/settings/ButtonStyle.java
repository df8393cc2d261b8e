package com.zenbefen.android.themes.styles.settings;

import com.google.a.a.c_2;

/**
 * Button styling shared by several button kinds; the annotations give the key each field is read
 * under.
 */
public class ButtonStyle {

    /**
     * Marker meaning a value was not set, so callers fall back to a default.
     */
    public static final int NONE = -1;

    /**
     * The annotation value is the serialized key, so renaming the field alone keeps the mapping.
     */
    @c_2(a = "PrimaryButton")
    public ButtonStyleDetails primaryButton;
    @c_2(a = "SecondaryButton1")
    public ButtonStyleDetails secondaryButton1;
    @c_2(a = "SecondaryButton2")
    public ButtonStyleDetails secondaryButton2;
    @c_2(a = "SecondaryButton3")
    public ButtonStyleDetails secondaryButton3;
    @c_2(a = "NormalButton")
    public ButtonStyleDetails normalButton;
    @c_2(a = "NormalButton2")
    public ButtonStyleDetails normalButton2;
    @c_2(a = "SelectableButton")
    public SelectableButtonStyleDetails selectableButton;
    @c_2(a = "CriticalButton")
    public ButtonStyleDetails criticalButton;

    private int cornerRadius;
    /**
     * Starts as NONE so an absent percent radius can be told apart from a set zero.
     */
    private int cornerRadiusInPercent = ButtonStyle.NONE;
    private float selectedAlpha;
    private int strokeWidth;

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public float getSelectedAlpha() {
        return selectedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Per-button overrides. Int fields default to NONE and alphas to 1, so an unset entry means
     * inherit with full opacity.
     */
    public static class ButtonStyleDetails {

        private int   strokeWidth  = ButtonStyle.NONE;
        private int   strokeColor  = ButtonStyle.NONE;
        private float strokeAlpha  = 1;
        private int   backgroundColor  = ButtonStyle.NONE;
        private float backgroundAlpha  = 1;
        private int   cornerRadius         = ButtonStyle.NONE;
        private int   cornerRadiusInPercent = ButtonStyle.NONE;
        private String labelTextStyle;

        /**
         * @return a value in range [0-1]
         */
        public float getBackgroundAlpha() {
            return backgroundAlpha;
        }

        /**
         * @return a value that is set has {@link ButtonStyle#NONE}
         * if value not set
         */
        public int getBackgroundColor() {
            return backgroundColor;
        }

        /**
         * @return a value that is set has {@link ButtonStyle#NONE}
         * if value not set
         */
        public int getCornerRadius() {
            return cornerRadius;
        }

        /**
         * @return value that is set has {@link ButtonStyle#NONE}
         * if value not set
         */
        public int getCornerRadiusInPercent() {
            return cornerRadiusInPercent;
        }

        public String getLabelTextStyle() {
            return labelTextStyle;
        }

        /**
         * @return a value in range [0-1]
         */
        public float getStrokeAlpha() {
            return strokeAlpha;
        }

        /**
         * @return a value that is set has {@link ButtonStyle#NONE}
         * if value not set
         */
        public int getStrokeColor() {
            return strokeColor;
        }

        /**
         * @return a value that is set has {@link ButtonStyle#NONE}
         * if value not set
         */
        public int getStrokeWidth() {
            return strokeWidth;
        }

    }

    /**
     * Adds the unselected state; selected colors come from the inherited fields.
     */
    public static class SelectableButtonStyleDetails extends ButtonStyleDetails {

        /**
         * NONE when not set, like the inherited colors.
         */
        private int unselectedBackgroundColor = ButtonStyle.NONE;
        private float unselectedBackgroundAlpha = 1;
        private String normalTextStyle;
        private String selectedTextStyle;

        public String getNormalTextStyle() {
            return normalTextStyle;
        }

        public String getSelectedTextStyle() {
            return selectedTextStyle;
        }

        /**
         * @return a value in range [0-1]
         */
        public float getUnselectedBackgroundAlpha() {
            return unselectedBackgroundAlpha;
        }

        /**
         * @return a value that is set has {@link ButtonStyle#NONE}
         * if value not set
         */
        public int getUnselectedBackgroundColor() {
            return unselectedBackgroundColor;
        }
    }

}
