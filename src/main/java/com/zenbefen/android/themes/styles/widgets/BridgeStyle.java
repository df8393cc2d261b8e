/*
 * ColorStyle subtype that adds nothing; its color is 0 or the constructor argument.
 */
package com.zenbefen.android.themes.styles.widgets;

public class BridgeStyle extends ColorStyle {

    public BridgeStyle() {
    }

    public BridgeStyle(int c) {
        super(c);
    }

}
