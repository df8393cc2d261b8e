// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: AxisRenderer, the paints, transformer and label entries shared by the axis
// renderers.
package com.zenbefen.a.k;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class a_2 {

    /** the axis */
    protected com.zenbefen.a.d.a_2 a;
    /** the transformer */
    protected com.zenbefen.a.l.f_2 b;
    /** the label paint */
    protected Paint d;
    /** the limit line paint */
    protected Paint f;
    /** the view port */
    protected com.zenbefen.a.l.i o;
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;

    public a_2(com.zenbefen.a.l.i viewPortHandler, com.zenbefen.a.l.f_2 trans, com.zenbefen.a.d.a_2 axis) {
        this.o = viewPortHandler;
        this.b = trans;
        this.a = axis;
        d = new Paint(Paint.ANTI_ALIAS_FLAG);
        f = new Paint(Paint.ANTI_ALIAS_FLAG);
        f.setStyle(Paint.Style.STROKE);
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** getTransformer */
    public com.zenbefen.a.l.f_2 b() {
        return b;
    }

    /**
     * Spreads the axis's label count evenly from min to max, both included, and the centres between them.
     */
    public void computeAxis(float min, float max) {
        // Spaces labels evenly and always fills centres; the library rounds the step to a readable
        // interval and honours granularity.
        int count = Math.max(0, a.j());
        float step = count <= 1 ? 0f : (max - min) / (count - 1);
        a.d = count;
        a.b = new float[count];
        a.c = new float[count];
        for (int i = 0; i < count; i++) {
            a.b[i] = min + i * step;
            a.c[i] = a.b[i] + step / 2f;
        }
    }

    /** renderAxisLabels */
    public abstract void a(Canvas c);

    /** renderLimitLines */
    public abstract void b(Canvas c);

    public abstract void renderGridLines(Canvas c);

    public abstract void renderAxisLine(Canvas c);

    protected void setupGridPaint() {
        mGridPaint.setColor(a.getGridColor());
        mGridPaint.setStrokeWidth(a.getGridLineWidth());
        mAxisLinePaint.setColor(a.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(a.getAxisLineWidth());
    }
}
