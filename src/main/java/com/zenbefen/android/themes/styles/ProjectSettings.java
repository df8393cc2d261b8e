/*
 * Read-only style holder for project settings: text style names for a guide, a BLE hint, a token
 * and energy cost and recycle labels, a background color, a raw color palette, and nested styles
 * for sharing and a token-sent alert. The nested objects bind from capitalized JSON keys through
 * Gson's SerializedName.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ProjectGuideStyle;
import com.google.gson.annotations.SerializedName;

public class ProjectSettings {

    private String guideTextStyle;
    private String bleHintLabelTextStyle;
    private String tokenTextStyle;
    private String energyCostTextStyle;
    private String energyRecycleTextStyle;

    private int backgroundColor;

    @SerializedName("SharingLink")
    private ProjectGuideStyle sharingLink;

    @SerializedName("SharingGuide")
    private ProjectGuideStyle sharingGuide;

    /**
     * Raw color ints as read from the JSON. Nothing here passes them through the theme's color
     * parsing. ThemePalette's two-argument constructor is one way to resolve an array like this.
     */
    private int[] palette;

    @SerializedName("TokenSentAlert")
    private TokenSentAlertStyle tokenSentAlertStyle;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getBleHintLabelTextStyle() {
        return bleHintLabelTextStyle;
    }

    public String getEnergyCostTextStyle() {
        return energyCostTextStyle;
    }

    public String getEnergyRecycleTextStyle() {
        return energyRecycleTextStyle;
    }

    public String getGuideTextStyle() {
        return guideTextStyle;
    }

    public int[] getPalette() {
        return palette;
    }

    public ProjectGuideStyle getSharingGuide() {
        return sharingGuide;
    }

    public ProjectGuideStyle getSharingLink() {
        return sharingLink;
    }

    public TokenSentAlertStyle getTokenSentAlertStyle() {
        return tokenSentAlertStyle;
    }

    public String getTokenTextStyle() {
        return tokenTextStyle;
    }

    /**
     * Style for the alert shown after a token is sent: message and info text styles over a
     * background color.
     */
    public static class TokenSentAlertStyle {
        private String messageTextStyle;
        private String infoTextStyle;

        private int backgroundColor;

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public String getInfoTextStyle() {
            return infoTextStyle;
        }

        public String getMessageTextStyle() {
            return messageTextStyle;
        }

    }

}
