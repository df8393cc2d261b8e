// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: XAxisRenderer, draws the x labels below (or above) the content, and the vertical
// grid, axis and limit lines.
package com.zenbefen.a.k;

import android.graphics.Canvas;
import android.graphics.Paint;

public class q extends a_2 {

    /** the x axis */
    protected com.zenbefen.a.d.h g;

    public q(com.zenbefen.a.l.i viewPortHandler, com.zenbefen.a.d.h xAxis, com.zenbefen.a.l.f_2 trans) {
        super(viewPortHandler, trans, xAxis);
        this.g = xAxis;
        d.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void a(Canvas canvas) {
        if (!g.z() || !g.h()) {
            return;
        }
        d.setTypeface(g.w());
        d.setTextSize(g.x());
        d.setColor(g.y());
        // Only TOP goes above; the library's BOTH_SIDED and inside positions all land below here.
        if (g.getPosition() == com.zenbefen.a.d.h.a_2.TOP) {
            a(canvas, o.f() - g.v(), new com.zenbefen.a.l.d_2(0.5f, 1f));
        } else {
            a(canvas, o.i() + g.v(), new com.zenbefen.a.l.d_2(0.5f, 0f));
        }
    }

    /** drawLabels: one label per axis entry in view, at pos */
    protected void a(Canvas canvas, float pos, com.zenbefen.a.l.d_2 anchor) {
        float[] positions = new float[g.d * 2];
        for (int i = 0; i < g.d; i++) {
            positions[i * 2] = g.c() ? g.c[i] : g.b[i];
        }
        b.a(positions);
        for (int i = 0; i < g.d; i++) {
            if (o.e(positions[i * 2])) {
                a(canvas, g.p().a(g.b[i], g), positions[i * 2], pos, anchor, g.B());
            }
        }
    }

    /** drawLabel: anchor.y 0 puts the top of the text at y, 1 its bottom */
    protected void a(Canvas canvas, String label, float x, float y, com.zenbefen.a.l.d_2 anchor, float angleDegrees) {
        Paint.FontMetrics fm = d.getFontMetrics();
        float baseline = y - fm.ascent - anchor.y * (fm.descent - fm.ascent);
        int save = canvas.save();
        canvas.rotate(angleDegrees, x, y);
        canvas.drawText(label, x, baseline, d);
        canvas.restoreToCount(save);
    }

    /** renderLimitLines: a vertical line at each enabled limit */
    @Override
    public void b(Canvas canvas) {
        float[] pts = new float[2];
        for (com.zenbefen.a.d.g_2 limit : g.m()) {
            if (!limit.z()) {
                continue;
            }
            pts[0] = limit.b();
            b.a(pts);
            f.setColor(limit.d());
            f.setStrokeWidth(limit.c());
            f.setPathEffect(limit.e());
            // No label is drawn; the library also writes the limit's label beside the line.
            canvas.drawLine(pts[0], o.f(), pts[0], o.i(), f);
        }
    }

    @Override
    public void renderGridLines(Canvas canvas) {
        if (!g.isDrawGridLinesEnabled() || !g.z()) {
            return;
        }
        setupGridPaint();
        float[] pts = new float[2];
        for (int i = 0; i < g.d; i++) {
            pts[0] = g.b[i];
            b.a(pts);
            canvas.drawLine(pts[0], o.f(), pts[0], o.i(), mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas canvas) {
        if (!g.isDrawAxisLineEnabled() || !g.z()) {
            return;
        }
        setupGridPaint();
        float y = g.getPosition() == com.zenbefen.a.d.h.a_2.TOP ? o.f() : o.i();
        canvas.drawLine(o.g(), y, o.h(), y, mAxisLinePaint);
    }
}
