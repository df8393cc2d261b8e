/*
 * Public-field style holder for a login screen. It has text style names for the project, company,
 * forgot-password link and error text, and a background color. Its two buttons bind from the
 * "ActionButton" and "ResetOkButton" keys.
 */
package com.zenbefen.android.themes.styles;

import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.google.gson.annotations.SerializedName;

public class LoginStyle {

    public String projectNameTextStyle;
    public String companyNameTextStyle;
    public String forgotPasswordLinkTextStyle;
    public String loginErrorTextStyle;

    public int backgroundColor;

    @SerializedName("ActionButton")
    public ButtonStyle.ButtonStyleDetails actionButton;

    @SerializedName("ResetOkButton")
    public ButtonStyle.ButtonStyleDetails resetOkButton;

}
