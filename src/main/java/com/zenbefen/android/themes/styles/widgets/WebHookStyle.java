/*
 * Adds no state to ColorStyle; each constructor just forwards to the matching superclass
 * constructor.
 */
package com.zenbefen.android.themes.styles.widgets;

public class WebHookStyle extends ColorStyle {

    public WebHookStyle() {
        super();
    }

    public WebHookStyle(int color) {
        super(color);
    }

}
