// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: YAxisRenderer, draws the y labels beside the content edge of its axis, and the
// horizontal grid, zero, axis and limit lines.
package com.zenbefen.a.k;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

public class s extends a_2 {

    /** the y axis */
    protected com.zenbefen.a.d.i g;
    /** limit line buffers: a path, a point and a clip rect */
    protected Path n = new Path();
    protected float[] p = new float[2];
    protected RectF q = new RectF();

    public s(com.zenbefen.a.l.i viewPortHandler, com.zenbefen.a.d.i yAxis, com.zenbefen.a.l.f_2 trans) {
        super(viewPortHandler, trans, yAxis);
        this.g = yAxis;
    }

    /** getTransformedPositions: the pixel y of each entry at odd indices */
    protected float[] d() {
        float[] positions = new float[g.d * 2];
        for (int i = 0; i < g.d; i++) {
            positions[i * 2 + 1] = g.b[i];
        }
        b.a(positions);
        return positions;
    }

    @Override
    public void a(Canvas canvas) {
        if (!g.z() || !g.h()) {
            return;
        }
        float[] positions = d();
        d.setTypeface(g.w());
        d.setTextSize(g.x());
        d.setColor(g.y());
        boolean left = g.A() == com.zenbefen.a.d.i.a_2.LEFT;
        boolean alignRight = left == (g.getLabelPosition() == com.zenbefen.a.d.i.b_2.OUTSIDE_CHART);
        d.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = (left ? o.g() : o.h()) + (alignRight ? -g.u() : g.u());
        a(canvas, x, positions, com.zenbefen.a.l.h.b(d, "A") / 2.5f + g.v());
    }

    /** drawYLabels */
    protected void a(Canvas canvas, float fixedPosition, float[] positions, float offset) {
        int from = g.F() ? 0 : 1;
        int to = g.E() ? g.d : g.d - 1;
        for (int i = from; i < to; i++) {
            canvas.drawText(g.b(i), fixedPosition, positions[i * 2 + 1] + offset, d);
        }
    }

    /** renderLimitLines: a line across the content at each enabled limit, its label at the right end */
    @Override
    public void b(Canvas canvas) {
        for (com.zenbefen.a.d.g_2 limit : g.m()) {
            if (!limit.z()) {
                continue;
            }
            p[0] = 0f;
            p[1] = limit.b();
            b.a(p);
            f.setStyle(Paint.Style.STROKE);
            f.setColor(limit.d());
            f.setStrokeWidth(limit.c());
            f.setPathEffect(limit.e());
            n.reset();
            n.moveTo(o.g(), p[1]);
            n.lineTo(o.h(), p[1]);
            canvas.drawPath(n, f);
            if (!TextUtils.isEmpty(limit.h())) {
                f.setStyle(limit.f());
                f.setPathEffect(null);
                f.setColor(limit.y());
                f.setTypeface(limit.w());
                f.setTextSize(limit.x());
                // Always at the right end above the line; the library places it by the limit's
                // label position, left or right, above or below.
                f.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(limit.h(), o.h() - limit.u(), p[1] - limit.v(), f);
            }
        }
    }

    @Override
    public void renderGridLines(Canvas canvas) {
        if (!g.z()) {
            return;
        }
        setupGridPaint();
        if (g.isDrawGridLinesEnabled()) {
            float[] positions = d();
            for (int i = 0; i < g.d; i++) {
                canvas.drawLine(o.g(), positions[i * 2 + 1], o.h(), positions[i * 2 + 1], mGridPaint);
            }
        }
        if (g.isDrawZeroLineEnabled()) {
            p[0] = 0f;
            p[1] = 0f;
            b.a(p);
            // Uses the axis line paint; the library has its own zero-line colour and width.
            canvas.drawLine(o.g(), p[1], o.h(), p[1], mAxisLinePaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas canvas) {
        if (!g.isDrawAxisLineEnabled() || !g.z()) {
            return;
        }
        setupGridPaint();
        float x = g.A() == com.zenbefen.a.d.i.a_2.LEFT ? o.g() : o.h();
        canvas.drawLine(x, o.f(), x, o.i(), mAxisLinePaint);
    }
}
