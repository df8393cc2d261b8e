// Stand-in for the chart library's MPPointF under the name ViewPortHandler2 uses: a point in pixels.
package com.zenbefen.ui.zoom;

public class LabelAttributes {

    public float x;
    public float y;

    public LabelAttributes(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static LabelAttributes getInstance(float x, float y) {
        // Always a new object, whereas MPPointF.getInstance takes one from a pool.
        return new LabelAttributes(x, y);
    }
}
