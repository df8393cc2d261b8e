/*
 * Holds one color value for a widget style; the class has a getter but no setter.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class TwitterStyle extends WidgetStyle {

    private int color;

    public int getColor() {
        return color;
    }

}
