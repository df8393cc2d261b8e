/*
 * Carries a slider color and the text style name for the slider hint, both private and exposed
 * only through getters.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class DeviceTilesSettingsStyle {

    private int sliderColor;
    private String sliderHintTextStyle;

    public int getSliderColor() {
        return sliderColor;
    }

    public String getSliderHintTextStyle() {
        return sliderHintTextStyle;
    }
}
