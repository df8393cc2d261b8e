/*
 * Holds the name of the text style used for a widget's displayed value; the class has a getter but
 * no setter.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class ValueDisplayStyle extends WidgetStyle {

    private String valueTextStyle;

    public String getValueTextStyle() {
        return valueTextStyle;
    }

}
