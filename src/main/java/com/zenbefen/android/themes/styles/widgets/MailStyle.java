/*
 * ColorStyle subtype that adds nothing; its color is 0 or the constructor argument.
 */
package com.zenbefen.android.themes.styles.widgets;

public class MailStyle extends ColorStyle {

    public MailStyle() {
    }

    public MailStyle(int c) {
        super(c);
    }

}
