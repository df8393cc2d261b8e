/*
 * Holds text style names for the connected state and the user name, plus one button style. All
 * three are private and exposed through getters.
 */
package com.zenbefen.android.themes.styles.settings;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class TwitterSettingsStyle {

    private String connectedTextStyle;
    private String userNameTextStyle;

    /**
     * Gson fills this field from the JSON key "Button", and getButtonStyle is the getter that
     * returns it.
     */
    @SerializedName(value = "Button")
    private ButtonStyle.ButtonStyleDetails button;

    public ButtonStyle.ButtonStyleDetails getButtonStyle() {
        return button;
    }

    public String getConnectedTextStyle() {
        return connectedTextStyle;
    }

    public String getUserNameTextStyle() {
        return userNameTextStyle;
    }
}
