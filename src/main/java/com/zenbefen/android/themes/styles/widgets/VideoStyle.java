/*
 * Holds a video widget's background and button colors and the style names for its error, empty and
 * URL text. Only the button color can change after construction, either through its setter or
 * through the copy constructor that replaces it.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class VideoStyle extends WidgetStyle {

    private int backgroundColor;

    private int buttonColor;

    private String errorTextStyle;

    private String emptyTextStyle;

    private String urlTextStyle;

    public VideoStyle() {
    }

    /**
     * Copies every field declared in this class from the source except buttonColor, which comes
     * from the argument. A null source throws a NullPointerException.
     */
    public VideoStyle(VideoStyle videoStyle, int buttonColor) {
        this.errorTextStyle = videoStyle.errorTextStyle;
        this.emptyTextStyle = videoStyle.emptyTextStyle;
        this.urlTextStyle = videoStyle.urlTextStyle;
        this.buttonColor = buttonColor;
        this.backgroundColor = videoStyle.backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getEmptyTextStyle() {
        return emptyTextStyle;
    }

    public String getErrorTextStyle() {
        return errorTextStyle;
    }

    public String getUrlTextStyle() {
        return urlTextStyle;
    }

}
