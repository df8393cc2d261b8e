/*
 * Holds a header's background color and the name of its text style, both read-only through
 * getters.
 */
package com.zenbefen.android.themes.styles;

public class Header {

    private int backgroundColor;
    private String textStyle;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextStyle() {
        return textStyle;
    }

}
