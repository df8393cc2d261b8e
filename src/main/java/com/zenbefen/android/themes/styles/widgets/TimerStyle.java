/*
 * Read-only timer style holding one text style string, null unless assigned.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class TimerStyle extends WidgetStyle {

    private String timerTextStyle;

    public String getTimerTextStyle() {
        return timerTextStyle;
    }

}
