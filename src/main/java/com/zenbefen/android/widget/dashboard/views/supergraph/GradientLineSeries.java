/*
 * Holds a series' vertical gradient settings and turns them into LinearGradient shaders for the
 * renderer. Each gradient spans the pixel Y of maximum + 1 down to that of minimum - 1, read as
 * the transformer's b(0, y).b, so it reaches one value unit past the range at both ends. The four
 * gradient getters share one GradientCache but use separate slots, and each returns null until the
 * arrays it needs are set. FixedValueProvider is handed to the inherited a(...) in the
 * constructor, and setMinimum keeps its value equal to the minimum truncated to an int.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.LinearGradient;

import com.zenbefen.a.e.o;
import com.zenbefen.a.e.q;

import java.util.List;

/**
 * The data set drawn by {@link SuperGraphRenderer}.
 */
class GradientLineSeries extends q {

    /**
     * Both flags start true and are read by the renderer through isGradientFill and
     * isGradientLine.
     */
    private boolean gradientFill = true;
    private boolean gradientLine = true;
    /**
     * With the default range of 0 to 100, the gradients run from the pixel Y of 101 down to that
     * of -1.
     */
    private float minimum = 0;
    private float maximum = 100;
    private int[] colors;
    /**
     * Holds three copies of the last color given to b(int). It stays null until b is called, and
     * getFixedGradient passes it as the alpha array.
     */
    private int[] fixedColors;
    private final FixedValueProvider alphaProvider;
    /**
     * Null until setAlphas or setColors is called; while it is null, getFillGradient and
     * getBlendedGradient return null.
     */
    private int[] alphas;

    /**
     * The four slots are 0 for the line gradient, 1 for the blended one, 2 for the fill and 3 for
     * the fixed gradient, so one kind never replaces another stored under the same key.
     */
    private SuperGraphUtils.GradientCache gradientCache = new SuperGraphUtils.GradientCache(4);

    /**
     * Initializes the DataSet ready to use.
     */
    GradientLineSeries(final List<o> entries, final String label) {
        super(entries, label);
        this.alphaProvider = new FixedValueProvider();
        // The provider starts at 0, so it reports 0 until setMinimum is called.
        this.a(alphaProvider);
    }

    /**
     * Sets the lower bound of the gradient range and the fill line position.
     */
    void setMinimum(final float from) {
        this.minimum = from;
        // The provider keeps an int, so a minimum of 12.7 is reported as 12.
        this.alphaProvider.setAlpha((int) from);
    }

    /**
     * Sets the upper bound of the gradient range.
     */
    void setMaximum(final float to) {
        this.maximum = to;
    }

    void setGradientFill(boolean gradientFill) {
        this.gradientFill = gradientFill;
    }

    void setGradientLine(boolean gradientLine) {
        this.gradientLine = gradientLine;
    }

    /**
     * Sets the alpha values for the blended gradients.
     */
    void setAlphas(final int[] alpha) {
        this.alphas = alpha;
    }

    /**
     * Sets the gradient colors and their alpha values.
     */
    void setColors(final int[] colors, final int[] alpha) {
        this.colors = colors;
        this.alphas = alpha;
    }

    /**
     * Provides a fixed fill line position.
     */
    private static class FixedValueProvider implements com.zenbefen.a.f.e_2 {

        private int alpha;

        @Override
        public float a(final com.zenbefen.a.h.b.f_2 entry, final com.zenbefen.a.h.a.g_2 provider) {
            return this.alpha;
        }

        void setAlpha(final int val) {
            this.alpha = val;
        }
    }

    @Override
    public void b(final int fixedColor) {
        super.b(fixedColor);

        if (fixedColors == null) {
            // Allocated on the first call and then overwritten in place on later calls.
            fixedColors = new int[3];
        }

        fixedColors[0] = fixedColor;
        fixedColors[1] = fixedColor;
        fixedColors[2] = fixedColor;
    }

    public int[] getColorArray() {
        return this.colors;
    }

    boolean isGradientLine() {
        return gradientLine;
    }

    boolean isGradientFill() {
        return gradientFill;
    }

    private int lineWidth = 0;

    int getLineWidth() {
        return lineWidth;
    }

    void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Returns null when no colors are set. Otherwise it blends colors with fixedColors in slot 3,
     * and uses the colors as given while fixedColors is null or differs from them in length.
     */
    LinearGradient getFixedGradient(final com.zenbefen.a.l.f_2 transformer) {

        final int[] colors = this.getColorArray();
        LinearGradient result = null;

        if (colors != null) {
            final float startY = (float) transformer.b(0, maximum + 1).b;
            final float endY = (float) transformer.b(0, minimum - 1).b;
            result = this.gradientCache.getBlendedGradient(
                    3,
                    startY,
                    endY,
                    colors,
                    fixedColors
            );
        }

        return result;
    }

    /**
     * Builds three stops of the single given color and blends them with alphas in slot 2. If
     * alphas does not have exactly three entries, all three stops keep the plain color.
     */
    LinearGradient getFillGradient(final int color, final com.zenbefen.a.l.f_2 transformer) {

        LinearGradient result = null;

        if (alphas != null) {
            final float startY = (float) transformer.b(0, maximum + 1).b;
            final float endY = (float) transformer.b(0, minimum - 1).b;
            final int[] colors = new int[]{color, color, color};
            result = this.gradientCache.getBlendedGradient(
                    2,
                    startY,
                    endY,
                    colors,
                    alphas
            );
        }

        return result;
    }

    /**
     * Builds an unblended gradient of the configured colors in slot 0. The renderer treats a
     * non-null result as the sign that colors are set.
     */
    LinearGradient getLineGradient(final com.zenbefen.a.l.f_2 transformer) {

        LinearGradient result = null;
        final int[] colorArray = colors;

        if (colorArray != null) {
            final float startY = (float) transformer.b(0, maximum + 1).b;
            final float endY = (float) transformer.b(0, minimum - 1).b;
            result = this.gradientCache.getGradient(
                    0,
                    startY,
                    endY,
                    colorArray
            );
        }

        return result;
    }

    /**
     * Needs both colors and alphas, and caches its result in slot 1.
     */
    LinearGradient getBlendedGradient(final com.zenbefen.a.l.f_2 transformer) {

        LinearGradient result = null;
        final int[] colorArray = colors;

        if (colorArray != null && alphas != null) {
            final float startY = (float) transformer.b(0, maximum + 1).b;
            final float endY = (float) transformer.b(0, minimum - 1).b;
            result = this.gradientCache.getBlendedGradient(
                    1,
                    startY,
                    endY,
                    colorArray,
                    alphas
            );
        }

        return result;
    }

}
