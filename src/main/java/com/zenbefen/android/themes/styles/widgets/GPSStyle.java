/*
 * Plain holder with public fields for enabled and disabled color and alpha; both alphas start at
 * 1F.
 */
package com.zenbefen.android.themes.styles.widgets;

// Style for GPS widget
public final class GPSStyle {

    public int enabledColor;
    public float enabledAlpha = 1F;

    public int disabledColor;
    public float disabledAlpha = 1F;

}
