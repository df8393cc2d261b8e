/*
 * Read-only time input style: time and week text styles plus small, medium and large text sizes.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class TimeInputStyle extends WidgetStyle {

    private String timeTextStyle;
    private String weekTextStyle;
    /**
     * Sizes have no initializers and read 0 until assigned, unlike SuperGraphStyle's 12, 16 and
     * 24.
     */
    private int smallTextSize;
    private int mediumTextSize;
    private int largeTextSize;

    public int getLargeTextSize() {
        return largeTextSize;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public String getTimeTextStyle() {
        return timeTextStyle;
    }

    public String getWeekTextStyle() {
        return weekTextStyle;
    }

}
