// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: LineChartRenderer. Draws each visible line set as straight, stepped or cubic
// segments through its entries in view, filled down to its fill line when filling is on.
package com.zenbefen.a.k;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.zenbefen.a.e.o;
import com.zenbefen.a.e.q;
import com.zenbefen.a.h.b.f_2;

public class n extends c_2 {

    /** the chart */
    protected com.zenbefen.a.h.a.g_2 a;
    /** a buffer for line points */
    protected float[] b = new float[4];
    /** the fill path */
    protected Path c = new Path();
    private final Path mLinePath = new Path();

    public n(com.zenbefen.a.h.a.g_2 chart, com.zenbefen.a.a.a_2 animator, com.zenbefen.a.l.i viewPortHandler) {
        super(animator, viewPortHandler);
        this.a = chart;
    }

    @Override
    public void b() {
    }

    @Override
    public void a(Canvas canvas) {
        for (f_2 set : a.getLineData().getDataSets()) {
            if (set.B() && set.E() > 0) {
                a(canvas, set);
            }
        }
    }

    /** drawDataSet */
    public void a(Canvas canvas, f_2 dataSet) {
        h_3.setStrokeWidth(dataSet.W());
        h_3.setPathEffect(dataSet.M());
        // HORIZONTAL_BEZIER falls to straight segments here; the library draws it as its own
        // curve.
        if (dataSet.e() == q.a_2.CUBIC_BEZIER) {
            drawCubic(canvas, dataSet);
        } else {
            b(canvas, dataSet);
        }
        h_3.setPathEffect(null);
    }

    private void drawCubic(Canvas canvas, f_2 dataSet) {
        com.zenbefen.a.l.f_2 trans = a.a(dataSet.C());
        f.a(a, dataSet);
        float phaseY = g.a();
        float intensity = dataSet.getCubicIntensity();
        o prev = dataSet.f(f.a);
        mLinePath.reset();
        mLinePath.moveTo(prev.i(), prev.b() * phaseY);
        for (int x = f.a + 1; x <= f.a + f.c; x++) {
            o cur = dataSet.f(x);
            // Control points sit level with each entry, so the curve flattens at every point; the
            // library tilts them toward both neighbours.
            float dx = (cur.i() - prev.i()) * intensity;
            mLinePath.cubicTo(prev.i() + dx, prev.b() * phaseY, cur.i() - dx, cur.b() * phaseY, cur.i(), cur.b() * phaseY);
            prev = cur;
        }
        if (dataSet.X() && f.c > 0) {
            c.reset();
            c.addPath(mLinePath);
            a(canvas, dataSet, c, trans, f);
        }
        trans.a(mLinePath);
        h_3.setStyle(Paint.Style.STROKE);
        h_3.setColor(dataSet.m());
        canvas.drawPath(mLinePath, h_3);
    }

    /** drawCubicFill: closes the spline down to the fill line and fills it */
    protected void a(Canvas canvas, f_2 dataSet, Path spline, com.zenbefen.a.l.f_2 trans, c_2.a_2 bounds) {
        float fillMin = dataSet.S().a(dataSet, a);
        spline.lineTo(dataSet.f(bounds.a + bounds.c).i(), fillMin);
        spline.lineTo(dataSet.f(bounds.a).i(), fillMin);
        spline.close();
        trans.a(spline);
        Drawable drawable = dataSet.U();
        if (drawable != null) {
            a(canvas, spline, drawable);
        } else {
            a(canvas, spline, dataSet.T(), dataSet.V());
        }
    }

    /** drawLinear: straight or stepped segments, and the fill below them */
    protected void b(Canvas canvas, f_2 dataSet) {
        com.zenbefen.a.l.f_2 trans = a.a(dataSet.C());
        f.a(a, dataSet);
        float phaseY = g.a();
        boolean stepped = dataSet.e() == q.a_2.STEPPED;
        float fillMin = dataSet.S().a(dataSet, a);

        o prev = dataSet.f(f.a);
        mLinePath.reset();
        mLinePath.moveTo(prev.i(), prev.b() * phaseY);
        for (int x = f.a + 1; x <= f.a + f.c; x++) {
            o cur = dataSet.f(x);
            if (stepped) {
                mLinePath.lineTo(cur.i(), prev.b() * phaseY);
            }
            mLinePath.lineTo(cur.i(), cur.b() * phaseY);
            prev = cur;
        }
        if (dataSet.X() && f.c > 0) {
            c.reset();
            c.addPath(mLinePath);
            c.lineTo(prev.i(), fillMin);
            c.lineTo(dataSet.f(f.a).i(), fillMin);
            c.close();
            trans.a(c);
            // The linear fill never uses the set's drawable, unlike the library's.
            a(canvas, c, dataSet.T(), dataSet.V());
        }
        trans.a(mLinePath);
        h_3.setStyle(Paint.Style.STROKE);
        h_3.setColor(dataSet.m());
        canvas.drawPath(mLinePath, h_3);
    }

    /** drawFilledPath with a color and an alpha */
    protected void a(Canvas canvas, Path path, int fillColor, int fillAlpha) {
        Paint.Style previous = h_3.getStyle();
        int previousColor = h_3.getColor();
        h_3.setStyle(Paint.Style.FILL);
        h_3.setColor((fillAlpha << 24) | (fillColor & 0xffffff));
        canvas.drawPath(path, h_3);
        h_3.setColor(previousColor);
        h_3.setStyle(previous);
    }

    /** drawFilledPath with a drawable, clipped to the path */
    protected void a(Canvas canvas, Path path, Drawable drawable) {
        int save = canvas.save();
        canvas.clipPath(path);
        drawable.setBounds((int) o.g(), (int) o.f(), (int) o.h(), (int) o.i());
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }
}
