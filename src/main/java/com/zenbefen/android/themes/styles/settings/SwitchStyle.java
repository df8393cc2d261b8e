/*
 * Holds a switch's circle and stroke colors and the text style names for its active and idle
 * labels, each read through one getter.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class SwitchStyle {

    private int circleColor;
    private int strokeColor;
    private String activeLabelTextStyle;
    private String idleLabelTextStyle;

    public String getActiveLabelTextStyle() {
        return activeLabelTextStyle;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public String getIdleLabelTextStyle() {
        return idleLabelTextStyle;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
