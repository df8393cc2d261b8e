/*
 * Draws x-axis labels, taking positions from g.c when centering is on and from g.b otherwise. The
 * positions pass through b.a, and labels whose x fails o.e(x) are dropped. With g.C() set, the
 * first and last labels are pushed inward, and any label not starting beyond the previous drawn
 * label's right end is skipped.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;

import com.zenbefen.a.k.q;
import com.zenbefen.android.AppLog;

class XAxisLabelRenderer extends q {

    XAxisLabelRenderer(com.zenbefen.a.l.i viewPortHandler, com.zenbefen.a.d.h xAxis, com.zenbefen.a.l.f_2 trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void a(Canvas c, float y, com.zenbefen.a.l.d_2 labelAttributes) {
        float labelRotatedSize = g.B();
        final boolean centeringEnabled = g.c();

        // Only even slots get x values; odd slots stay 0 because only x is read after b.a.
        float[] position = new float[g.d * 2];

        for (int i = 0; i < position.length; i += 2) {
            // only fill x values
            if (centeringEnabled) {
                position[i] = g.c[i / 2];
            } else {
                position[i] = g.b[i / 2];
            }
        }

        // Slot of the last x value, e.g. 8 for 5 entries.
        int lastIndex = position.length - 2;

        b.a(position);

        AppLog.logDebug("drawLabels: left={} right={}", o.g(), o.h());
        com.zenbefen.a.f.d_2 formatter = g.p();
        float rightEnd = 0;
        for (int i = 0; i < position.length; i += 2) {
            float x = position[i];

            AppLog.logDebug("drawLabels: x={} i={}", x, i);
            if (!o.e(x)) {
                continue;
            }

            // Text always comes from g.b, even when positions come from g.c.
            String label = formatter.a(g.b[i / 2], g);
            float labelWidth = com.zenbefen.a.l.h.a(d, label);

            if (g.C()) {
                if (i == lastIndex) {
                    AppLog.logDebug("drawLabels: i={} x={}", i, x + labelWidth / 2f);
                    // avoid clipping on right side of view
                    if (x + labelWidth / 2f > o.h()) {
                        // Pulls the last label back so x plus half its width equals o.h().
                        x = o.h() - labelWidth / 2f;
                    }
                } else if (i == 0) { // avoid clipping on left side
                    x += labelWidth / 2f;
                }
            }

            // skip labels that would overlap the previous one drawn
            if (x > rightEnd) {
                a(c, label, x, y, labelAttributes, labelRotatedSize);
                rightEnd = x + labelWidth;
            }
        }
    }
}
