// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: Utils, text measuring and unit conversion.
package com.zenbefen.a.l;

import android.graphics.Paint;
import android.graphics.Rect;

import com.zenbefen.ui.zoom.ChartUtils;

public abstract class h extends ChartUtils {

    /** dp to pixels */
    public static float a(float dp) {
        return convertDpToPixel(dp);
    }

    /** text width */
    public static int a(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    /** text height */
    public static int b(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }
}
