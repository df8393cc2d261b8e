/*
 * Holds body colors, separator settings, a label text style and two gradient arrays for a themed
 * screen, all read through getters. The only constructor builds a new instance from an existing
 * one. It takes over the scalar fields and label style, copies both gradients into fresh arrays,
 * and uses the palette argument in place of the source's palette.
 */
package com.zenbefen.android.themes.styles.settings;

import java.util.Arrays;

@SuppressWarnings("unused")
public class Body {

    private int   backgroundColor;
    private int   illustrationsBackgroundColor;
    private int   separatorColor;
    private float separatorAlpha;
    private String labelTextStyle;

    private int[] customizedPalette;

    private int[] warmGradient;
    private int[] coldGradient;

    /**
     * body must be non-null, and both of its gradient arrays must be non-null, or the copies throw
     * NullPointerException. customizedPalette is stored as passed, so later writes into that array
     * show through getCustomizedPalette.
     */
    public Body(Body body, int[] customizedPalette) {
        this.backgroundColor = body.backgroundColor;
        this.illustrationsBackgroundColor = body.illustrationsBackgroundColor;
        this.separatorColor = body.separatorColor;
        this.separatorAlpha = body.separatorAlpha;
        this.labelTextStyle = body.labelTextStyle;
        this.customizedPalette = customizedPalette;
        // Because the gradients are copied, edits to the source's gradients after construction
        // don't reach this instance.
        this.warmGradient = Arrays.copyOf(body.warmGradient, body.warmGradient.length);
        this.coldGradient = Arrays.copyOf(body.coldGradient, body.coldGradient.length);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int[] getColdGradient() {
        return coldGradient;
    }

    public int[] getCustomizedPalette() {
        return customizedPalette;
    }

    public int getIllustrationsBackgroundColor() {
        return illustrationsBackgroundColor;
    }

    public String getLabelTextStyle() {
        return labelTextStyle;
    }

    /**
     * @return a value in range [0-1]
     */
    public float getSeparatorAlpha() {
        return separatorAlpha;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public int[] getWarmGradient() {
        return warmGradient;
    }




}
