/*
 * Holds a share screen's background color and the text style names for its title, subtitle and
 * message, all private with read-only getters.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class ShareScreenStyle {

    private String titleTextStyle;
    private String subtitleTextStyle;
    private String messageTextStyle;

    private int backgroundColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public String getSubtitleTextStyle() {
        return subtitleTextStyle;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }
}
