/*
 * ColorStyle subtype that adds nothing; its color is 0 or the constructor argument.
 */
package com.zenbefen.android.themes.styles.widgets;

public class NotificationStyle extends ColorStyle {

    public NotificationStyle() {
    }

    public NotificationStyle(int c) {
        super(c);
    }

}
