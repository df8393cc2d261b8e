/*
 * Public-field style holder for an energy tutorial screen: two text style names, three background
 * colors, and OK button details that Gson maps from the "OkButton" key.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class EnergyTutorial {

    public String titleTextStyle;
    public String descriptionTextStyle;

    public int textBackgroundColor;
    public int imageBackgroundColor;
    public int backgroundColor;

    @SerializedName("OkButton")
    public ButtonStyle.ButtonStyleDetails okButton;

}
