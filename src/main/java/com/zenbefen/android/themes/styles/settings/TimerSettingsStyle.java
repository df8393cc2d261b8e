/*
 * Holds a single text style name for the interval border, read through its only getter.
 */
package com.zenbefen.android.themes.styles.settings;

@SuppressWarnings("unused")
public class TimerSettingsStyle {

    private String intervalBorderTextStyle;

    public String getIntervalBorderTextStyle() {
        return intervalBorderTextStyle;
    }
}
