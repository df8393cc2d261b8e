// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: Transformer, maps chart values to pixels and back.
package com.zenbefen.a.l;

import android.graphics.Path;

import com.zenbefen.graph.utils.Transformer2;

public class f_2 extends Transformer2 {

    public f_2(i viewPortHandler) {
        super(viewPortHandler);
    }

    /** values to pixels, in place */
    public void a(float[] pts) {
        pointValuesToPixel(pts);
    }

    /** pixels to values, in place */
    public void b(float[] pixels) {
        pixelsToValue(pixels);
    }

    public void a(Path path) {
        pathValueToPixel(path);
    }

    /** the values at a touch point in pixels */
    public c_2 a(float x, float y) {
        float[] pts = {x, y};
        pixelsToValue(pts);
        return new c_2(pts[0], pts[1]);
    }

    /** the pixel of a value */
    public c_2 b(float x, float y) {
        float[] pts = {x, y};
        pointValuesToPixel(pts);
        return new c_2(pts[0], pts[1]);
    }
}
