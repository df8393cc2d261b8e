// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: BarLineScatterCandleBubbleRenderer, with the index range of the entries in view.
package com.zenbefen.a.k;

import android.graphics.Canvas;

import com.zenbefen.a.e.n;

public abstract class c_2 extends h {

    /** XBounds: the index of the first entry in view (a), of the last (b), and their distance as far as the x phase
     * reaches (c) */
    public class a_2 {

        public int a;
        public int b;
        public int c;

        /** set, for the given chart and data set */
        public void a(com.zenbefen.a.h.a.b_2 chart, com.zenbefen.a.h.b.e_2<?> dataSet) {
            if (dataSet.E() == 0) {
                a = 0;
                b = 0;
                c = 0;
                return;
            }
            a = Math.max(0, dataSet.b(chart.getLowestVisibleX(), Float.NaN, n.a_2.DOWN));
            b = Math.max(a, dataSet.b(chart.getHighestVisibleX(), Float.NaN, n.a_2.UP));
            c = (int) ((b - a) * g.b());
        }
    }

    /** the bounds of the set being drawn */
    protected a_2 f = new a_2();

    public c_2(com.zenbefen.a.a.a_2 animator, com.zenbefen.a.l.i viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** drawHighlighted: a vertical line through each highlight */
    @Override
    public void a(Canvas canvas, com.zenbefen.a.g.d_2[] indices) {
        for (com.zenbefen.a.g.d_2 high : indices) {
            // Only a vertical line; the library shades a highlighted bar and can add a horizontal
            // line.
            canvas.drawLine(high.i(), o.f(), high.i(), o.i(), mHighlightPaint);
        }
    }

    /** drawValues: the stand-in draws no value labels */
    @Override
    public void b(Canvas canvas) {
    }

    /** drawExtras: nothing beyond the data */
    @Override
    public void c(Canvas canvas) {
    }
}
