// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: CombinedChartRenderer, hands each drawing step to its sub-renderers in order.
package com.zenbefen.a.k;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class f_2 extends h {

    protected final List<h> mSubRenderers = new ArrayList<>();
    protected final com.zenbefen.a.c.d_2 mCombinedChart;

    public f_2(com.zenbefen.a.c.d_2 chart, com.zenbefen.a.a.a_2 animator, com.zenbefen.a.l.i viewPortHandler) {
        super(animator, viewPortHandler);
        this.mCombinedChart = chart;
        a();
    }

    /** createRenderers: a line renderer, then a bar renderer, in the order of the combined data */
    public void a() {
        mSubRenderers.clear();
        // Always line then bar, so bars paint over lines; the library follows the draw order, bars
        // first by default.
        mSubRenderers.add(new n(mCombinedChart, g, o));
        mSubRenderers.add(new b_2(mCombinedChart, g, o));
    }

    /** setSubRenderers */
    public void a(List<h> renderers) {
        mSubRenderers.clear();
        mSubRenderers.addAll(renderers);
    }

    @Override
    public void b() {
        for (h renderer : mSubRenderers) {
            renderer.b();
        }
    }

    @Override
    public void a(Canvas canvas) {
        for (h renderer : mSubRenderers) {
            renderer.a(canvas);
        }
    }

    @Override
    public void b(Canvas canvas) {
        for (h renderer : mSubRenderers) {
            renderer.b(canvas);
        }
    }

    @Override
    public void c(Canvas canvas) {
        for (h renderer : mSubRenderers) {
            renderer.c(canvas);
        }
    }

    /** each highlight goes to the renderer of its data */
    @Override
    public void a(Canvas canvas, com.zenbefen.a.g.d_2[] indices) {
        for (com.zenbefen.a.g.d_2 high : indices) {
            if (high.e() >= 0 && high.e() < mSubRenderers.size()) {
                mSubRenderers.get(high.e()).a(canvas, new com.zenbefen.a.g.d_2[]{high});
            }
        }
    }
}
