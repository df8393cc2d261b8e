// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: BarChartRenderer. Draws each visible bar set as rects a bar width wide, from 0 to
// each entry's y.
package com.zenbefen.a.k;

import android.graphics.Canvas;
import android.graphics.Paint;

public class b_2 extends c_2 {

    /** the chart */
    protected com.zenbefen.a.h.a.a_2 a;
    /** a buffer per bar set */
    protected com.zenbefen.a.b.b_2[] c = new com.zenbefen.a.b.b_2[0];
    /** the bar border paint */
    protected Paint e;

    public b_2(com.zenbefen.a.h.a.a_2 chart, com.zenbefen.a.a.a_2 animator, com.zenbefen.a.l.i viewPortHandler) {
        super(animator, viewPortHandler);
        this.a = chart;
        e = new Paint(Paint.ANTI_ALIAS_FLAG);
        e.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void b() {
        com.zenbefen.a.e.a_2 barData = a.getBarData();
        c = new com.zenbefen.a.b.b_2[barData.d()];
        for (int i = 0; i < c.length; i++) {
            // Ignores stacks; the library multiplies this by the stack size for stacked sets.
            c[i] = new com.zenbefen.a.b.b_2(barData.a(i).E() * 4);
        }
    }

    @Override
    public void a(Canvas canvas) {
        com.zenbefen.a.e.a_2 barData = a.getBarData();
        if (c.length != barData.d()) {
            b();
        }
        for (int i = 0; i < barData.d(); i++) {
            com.zenbefen.a.h.b.a_2 set = barData.a(i);
            if (set.B()) {
                a(canvas, set, i);
            }
        }
    }

    /** drawDataSet */
    protected void a(Canvas canvas, com.zenbefen.a.h.b.a_2 dataSet, int index) {
        com.zenbefen.a.l.f_2 trans = a.a(dataSet.C());
        e.setColor(dataSet.g());
        e.setStrokeWidth(com.zenbefen.a.l.h.a(dataSet.f()));
        boolean drawBorder = dataSet.f() > 0f;

        com.zenbefen.a.b.b_2 buffer = c[index];
        buffer.a(g.b(), g.a());
        buffer.a(index);
        buffer.a(a.d(dataSet.C()));
        buffer.a(a.getBarData().a());
        buffer.a(dataSet);
        trans.a(buffer.b);

        // One colour for every bar, no shadows; the library can colour each bar from the set.
        h_3.setColor(dataSet.m());
        for (int j = 0; j < buffer.b(); j += 4) {
            if (!o.g(buffer.b[j + 2])) {
                continue;
            }
            if (!o.h(buffer.b[j])) {
                break;
            }
            canvas.drawRect(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3], h_3);
            if (drawBorder) {
                canvas.drawRect(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3], e);
            }
        }
    }
}
