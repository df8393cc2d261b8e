/*
 * Public-field style holder for purchase screens. It has text styles for choosing a pack, ads,
 * energy status, energy balance and the free price. It also holds a battery style, a buy button
 * and a low-energy alert, each mapped from its capitalized key.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class Purchases {

    public String choosePackTitleTextStyle;

    public String adsTitleTextStyle;

    public String energyStatusTextStyle;
    public String energyBalanceTextStyle;
    public String freePriceTextStyle;
    @SerializedName("Battery")
    public Battery battery;

    @SerializedName("BuyButton")
    public ButtonStyle.ButtonStyleDetails buyButton;

    @SerializedName("LowEnergyAlert")
    public LowEnergyAlertStyle lowEnergyAlert;


    /**
     * Alert style for low energy: message, cancel and OK text styles, a battery color and a
     * background color.
     */
    public static class LowEnergyAlertStyle {
        public String messageTextStyle;
        public String cancelTextStyle;
        public String okTextStyle;

        public int batteryColor;

        public int backgroundColor;
    }

}
