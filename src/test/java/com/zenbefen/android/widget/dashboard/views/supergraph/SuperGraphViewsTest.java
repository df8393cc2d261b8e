/*
 * Checks that when the x axis renderer leaves out a label that overlaps the one before it, the
 * following label is judged against the last label actually drawn, not against the one left out,
 * and so is drawn.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Super graph views: x axis labels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SuperGraphViewsTest {

    @Test
    public void aSkippedXLabelDoesNotHideTheNextOne() {
        com.zenbefen.a.l.i viewPort = new com.zenbefen.a.l.i();
        viewPort.setViewSize(1000, 100);
        viewPort.setContentBounds(20, 0, 20, 20);
        com.zenbefen.a.l.f_2 transformer = new com.zenbefen.a.l.f_2(viewPort);
        transformer.prepareMatrixValuePx(0, viewPort.getWidth(), 1, 0);
        com.zenbefen.a.d.h xAxis = new com.zenbefen.a.d.h();
        xAxis.a((value, axis) -> "12:00");
        xAxis.a(3, true);
        List<Float> drawn = new ArrayList<>();
        // The subclass records the x position of every label the renderer asks it to draw, then
        // draws as usual, so the test can count the labels and read their positions.
        XAxisLabelRenderer renderer = new XAxisLabelRenderer(viewPort, xAxis, transformer) {
            @Override
            protected void a(Canvas c, String label, float x, float y, com.zenbefen.a.l.d_2 anchor, float angle) {
                drawn.add(x);
                super.a(c, label, x, y, anchor, angle);
            }
        };
        Paint paint = new Paint();
        paint.setTextSize(xAxis.x());
        // The label width sets all spacing below, so the expected result holds for any font size.
        float width = com.zenbefen.a.l.h.a(paint, "12:00");
        // labels 0.8 of a label width apart: the second overlaps the first, the third clears it
        renderer.computeAxis(0, 1.6f * width);

        // A bare Canvas is enough, since only the recorded positions are checked.
        renderer.a(new Canvas());

        assertEquals(2, drawn.size());
        // Labels sit at 0, 0.8 and 1.6 widths, and the second is left out, so the second recorded
        // x belongs to the third label: the left offset of 20 plus 1.6 widths.
        assertEquals(20 + 1.6f * width, drawn.get(1), 0.01f);
    }
}
