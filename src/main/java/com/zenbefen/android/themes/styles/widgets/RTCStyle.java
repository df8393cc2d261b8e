/*
 * ColorStyle subtype that adds nothing; its color is 0 or the constructor argument.
 */
package com.zenbefen.android.themes.styles.widgets;

public class RTCStyle extends ColorStyle {

    public RTCStyle() {
    }

    public RTCStyle(int c) {
        super(c);
    }

}
