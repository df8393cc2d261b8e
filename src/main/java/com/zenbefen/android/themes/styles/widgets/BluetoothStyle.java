/*
 * Holds a color and an alpha for the enabled state and another pair for the disabled state,
 * readable only through getters; both alphas start at 1F, both colors at 0.
 */
package com.zenbefen.android.themes.styles.widgets;

public class BluetoothStyle {

    private int enabledColor;
    private float enabledAlpha = 1F;

    private int disabledColor;
    private float disabledAlpha = 1F;

    public float getDisabledAlpha() {
        return disabledAlpha;
    }

    public int getDisabledColor() {
        return disabledColor;
    }

    public float getEnabledAlpha() {
        return enabledAlpha;
    }

    public int getEnabledColor() {
        return enabledColor;
    }

}
