/*
 * Holds a palette array and text style names for the font and text labels, all read through
 * getters.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class TerminalSettingsStyle {

    private int[] customizedPalette;
    private String fontLabelTextStyle;
    private String textLabelTextStyle;

    /**
     * Returns the stored array itself, so writes by a caller change this object.
     */
    public int[] getCustomizedPalette() {
        return customizedPalette;
    }

    public String getFontLabelTextStyle() {
        return fontLabelTextStyle;
    }

    public String getTextLabelTextStyle() {
        return textLabelTextStyle;
    }
}
