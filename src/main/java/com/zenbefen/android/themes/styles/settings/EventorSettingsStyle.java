/*
 * Groups two text style names, an element button style and a highlight color as public fields with
 * no getters.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class EventorSettingsStyle {

    public String promptTextStyle;
    public String ruleTextStyle;
    public ButtonStyle.ButtonStyleDetails elementButton;
    public int highlightColor;

}
