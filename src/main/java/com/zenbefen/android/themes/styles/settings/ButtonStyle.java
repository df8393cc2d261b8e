package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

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
    @SerializedName(value = "PrimaryButton")
    public ButtonStyleDetails primaryButton;
    @SerializedName(value = "SecondaryButton1")
    public ButtonStyleDetails secondaryButton1;
    @SerializedName(value = "SecondaryButton2")
    public ButtonStyleDetails secondaryButton2;
    @SerializedName(value = "SecondaryButton3")
    public ButtonStyleDetails secondaryButton3;
    @SerializedName(value = "NormalButton")
    public ButtonStyleDetails normalButton;
    @SerializedName(value = "NormalButton2")
    public ButtonStyleDetails normalButton2;
    @SerializedName(value = "SelectableButton")
    public SelectableButtonStyleDetails selectableButton;
    @SerializedName(value = "CriticalButton")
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
