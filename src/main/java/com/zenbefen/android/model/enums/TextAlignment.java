/*
 * Text alignment choices, each stored as Android Gravity bit flags combined with OR.
 */
package com.zenbefen.android.model.enums;

import android.view.Gravity;

public enum TextAlignment {

    /**
     * Every constant includes CENTER_VERTICAL, so only the horizontal part differs between them.
     */
    LEFT(Gravity.LEFT | Gravity.CENTER_VERTICAL),
    RIGHT(Gravity.RIGHT | Gravity.CENTER_VERTICAL),
    MIDDLE(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

    private final int gravity;

    TextAlignment(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

}
