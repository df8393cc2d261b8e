/*
 * Holds a tutorial screen's overall, image and text background colors, plus title and description
 * text style names. All five fields are private and only readable through getters.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class TutorialScreenStyle {

    private String  descriptionTextStyle;
    private String  titleTextStyle;
    private int     imageBackgroundColor;
    private int     textBackgroundColor;
    private int     backgroundColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getDescriptionTextStyle() {
        return descriptionTextStyle;
    }

    public int getImageBackgroundColor() {
        return imageBackgroundColor;
    }

    public int getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }
}
