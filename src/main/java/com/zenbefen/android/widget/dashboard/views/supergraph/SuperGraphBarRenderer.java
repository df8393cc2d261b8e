/*
 * Draws one data set's bars onto the canvas, filling them with the series' gradient when the data
 * set is a GradientSeries. The buffer is filled and transformed to pixels first; then each bar is
 * drawn as a filled rectangle, plus a border when the data set's f() is above zero.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.LinearGradient;

class SuperGraphBarRenderer extends com.zenbefen.a.k.b_2 implements com.zenbefen.a.k.g_2 {

    SuperGraphBarRenderer(com.zenbefen.a.h.a.a_2 chart,
                          com.zenbefen.a.a.a_2 animator,
                          com.zenbefen.a.l.i viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void a(Canvas canvas, int position) {
        com.zenbefen.a.h.b.a_2 set = a.getBarData().a(position);

        // Only the data set at position is drawn, and only when it exists and its B() is true.
        if (set != null && set.B()) {
            a(canvas, set, position);
        }
    }

    @Override
    protected void a(Canvas canvas, com.zenbefen.a.h.b.a_2 dataSet, int index) {
        com.zenbefen.a.l.f_2 trans = a.a(dataSet.C());

        float borderSize = com.zenbefen.a.l.h.a(dataSet.f());
        e.setColor(dataSet.g());
        e.setStrokeWidth(borderSize);

        final boolean drawBorder = dataSet.f() > 0f;

        float phaseX = g.b();
        float phaseY = g.a();

        com.zenbefen.a.b.b_2 buffer = c[index];
        buffer.a(phaseX, phaseY);
        buffer.a(index);
        buffer.a(a.d(dataSet.C()));
        buffer.a(a.getBarData().a());
        buffer.a(dataSet);

        // The buffer holds four floats per bar (left, top, right, bottom), converted to pixels
        // here.
        trans.a(buffer.b);

        if (dataSet instanceof GradientSeries) {
            // Gradient series start every bar at the pixel height of their range minimum instead
            // of the bottom the buffer computed.
            final float zeroY = (float) trans.b(0, ((GradientSeries) dataSet).getRangeMin()).b;
            for (int j = 0; j < buffer.b(); j += 4) {
                buffer.b[j + 3] = zeroY;
            }
        }

        h_3.setColor(dataSet.m());

        if (dataSet instanceof GradientSeries) {
            final GradientSeries gradientSeriesDataSet = (GradientSeries) dataSet;

            final LinearGradient gradient = gradientSeriesDataSet.createGradient(a.a(gradientSeriesDataSet.C()));
            h_3.setShader(gradient);
            // The border shares the fill gradient. Otherwise any shader left on the border paint
            // from an earlier call is cleared.
            if (drawBorder) {
                e.setShader(gradient);
            } else {
                e.setShader(null);
            }
        } else {
            h_3.setShader(null);
        }

        for (int j = 0; j < buffer.b(); j += 4) {
            // A bar whose right edge fails o.g is skipped. The first bar whose left edge fails o.h
            // ends the loop, so no later bar is drawn.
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

        // The paints are shared, so the shaders are cleared to keep the gradient off later
        // drawing.
        h_3.setShader(null);
        e.setShader(null);
    }

}
