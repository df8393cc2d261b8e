/*
 * Holds a body's colors after resolving them through the theme: a main palette plus optional warm
 * and cold gradients, each also kept in reverse order. Raw ints from the theme's body settings, or
 * from the caller, pass through AppTheme.parseColor before they are stored, so the getters hand
 * out resolved colors. applyTheme rebuilds only the gradients from a new theme and leaves the main
 * palette as it is, including colors added by addColor. The two-argument constructor leaves every
 * gradient field null, so hasGradients returns false until applyTheme supplies both gradients.
 */
package com.zenbefen.android.themes.body;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.Body;

public class ThemePalette {

    /**
     * Main palette of resolved colors. addColor swaps in a new array one element longer instead of
     * growing this one.
     */
    private int[] palette;

    /**
     * Resolved warm and cold gradients, or null when the theme's body settings give none.
     */
    private int[] warmPalette;
    private int[] coldPalette;

    /**
     * Same colors as the forward gradients in opposite order, computed once when the theme is
     * applied. Each is null exactly when its forward gradient is null.
     */
    private int[] warmPaletteReversed;
    private int[] coldPaletteReversed;

    public ThemePalette(AppTheme appTheme) {
        Body body = appTheme.widgetSettings.body;
        int[] customizedPalette = body.getCustomizedPalette();
        int[] warmGradient = body.getWarmGradient();
        int[] coldGradient = body.getColdGradient();

        // customizedPalette is not null-checked, so a null here throws NullPointerException in
        // convert when it reads the length.
        this.palette = convert(appTheme, customizedPalette);

        if (warmGradient == null) {
            this.warmPalette = null;
            this.warmPaletteReversed = null;
        } else {
            this.warmPalette = convert(appTheme, warmGradient);
            this.warmPaletteReversed = convert(appTheme, warmGradient, true);
        }
        if (coldGradient == null) {
            this.coldPalette = null;
            this.coldPaletteReversed = null;
        } else {
            this.coldPalette = convert(appTheme, coldGradient);
            this.coldPaletteReversed = convert(appTheme, coldGradient, true);
        }
    }

    /**
     * Builds only the main palette from the given raw colors, resolving each one through the
     * theme. The gradients stay null until applyTheme runs.
     */
    public ThemePalette(AppTheme appTheme, int[] palette) {
        int length = palette.length;
        this.palette = new int[length];
        for (int i = 0; i < length; i++) {
            int color = palette[i];
            color = appTheme.parseColor(color);
            this.palette[i] = color;
        }
    }

    private static int[] convert(AppTheme appTheme, int[] srcPalette) {
        return convert(appTheme, srcPalette, false);
    }

    // Resolves each raw color through the theme, optionally in reverse order
    private static int[] convert(AppTheme appTheme, int[] srcPalette, boolean reverse) {
        int length = srcPalette.length;
        int[] palette = new int[length];
        for (int i = 0; i < length; i++) {
            // With reverse set, index i reads the mirrored source position. For length 3 the
            // outputs take sources 2, 1, 0. Parsing happens after the reorder, so each color is
            // resolved once either way.
            int color = srcPalette[reverse ? length - 1 - i : i];
            palette[i] = appTheme.parseColor(color);
        }
        return palette;
    }

    /**
     * The color is stored as given and is not passed through parseColor like the other entries.
     * The copy costs time proportional to the palette length on each call.
     */
    public void addColor(int color) {
        int length = palette.length;

        int[] newPalette = new int[length + 1];
        System.arraycopy(palette, 0, newPalette, 0, length);
        newPalette[length] = color;

        this.palette = newPalette;
    }

    /**
     * Recomputes only the four gradient arrays from the new theme. The main palette keeps its
     * existing colors and is not resolved again.
     */
    public void applyTheme(AppTheme appTheme) {
        Body body = appTheme.widgetSettings.body;
        int[] warmGradient = body.getWarmGradient();
        int[] coldGradient = body.getColdGradient();

        if (warmGradient == null) {
            this.warmPalette = null;
            this.warmPaletteReversed = null;
        } else {
            this.warmPalette = convert(appTheme, warmGradient);
            this.warmPaletteReversed = convert(appTheme, warmGradient, true);
        }
        if (coldGradient == null) {
            this.coldPalette = null;
            this.coldPaletteReversed = null;
        } else {
            this.coldPalette = convert(appTheme, coldGradient);
            this.coldPaletteReversed = convert(appTheme, coldGradient, true);
        }
    }

    public int[] getWarmGradient() {
        return warmPalette;
    }

    public int[] getColdGradient() {
        return coldPalette;
    }

    public int[] getWarmGradientReversed() {
        return warmPaletteReversed;
    }

    public int[] getColdGradientReversed() {
        return coldPaletteReversed;
    }

    /**
     * True only when both gradients are present. A theme with just one of them counts as having
     * none.
     */
    public boolean hasGradients() {
        return warmPalette != null && coldPalette != null;
    }

}
