/*
 * Holds style settings for device entries: text style names for the name, the description and a
 * create entry, plus an icon color. All of them are read-only through getters.
 */
package com.zenbefen.android.themes.styles;

public class DevicesStyle {

    private String nameTextStyle;
    private String descriptionTextStyle;
    private String createTextStyle;
    private int iconColor;

    public String getCreateTextStyle() {
        return createTextStyle;
    }

    public String getDescriptionTextStyle() {
        return descriptionTextStyle;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getNameTextStyle() {
        return nameTextStyle;
    }

}
