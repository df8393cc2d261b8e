/*
 * Package-private base holding one color, 0 unless passed to the constructor; its subclasses only
 * forward their constructors.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

class ColorStyle extends WidgetStyle {

    private int color;

    ColorStyle() {
    }

    ColorStyle(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

}
