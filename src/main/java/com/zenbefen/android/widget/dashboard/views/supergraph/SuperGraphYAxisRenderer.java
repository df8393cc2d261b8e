/*
 * Draws y-axis labels for a chart with several data streams, giving each stream that belongs to
 * this axis and is marked shown its own label column. It also draws limit lines, each with an
 * optional right-aligned label and an optional area fill. a(Canvas) walks the streams in order and
 * takes each label's color and text from the shared SuperGraphAxisData. After each column it
 * advances an x position by the column's widest label plus the axis offset, moving right for the
 * LEFT axis and left otherwise. Every label is drawn twice, first with strokePaint as an outline
 * and then with d, so both paints must share typeface, size and alignment before any text is
 * drawn.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.zenbefen.a.d.g_2;
import com.zenbefen.a.k.s;
import com.zenbefen.a.l.f_2;
import com.zenbefen.android.utils.UiUtil;

import java.util.List;

class SuperGraphYAxisRenderer extends s {

    /**
     * Scratch point reused by every value-to-pixel conversion; only index 1 is written before each
     * transformer call and read back after it.
     */
    private final float[] pointBuffer = new float[2];
    /**
     * Gap of 4dp, converted to pixels in the constructor, left between the end of a limit line and
     * its right-aligned label.
     */
    private float labelOffset = 0;
    /**
     * Solid fill for the area between a right-side limit line and the top or bottom of the content
     * area.
     */
    private Paint fillPaint;

    private SuperGraphAxisData streamHelper;
    private Paint strokePaint;

    SuperGraphYAxisRenderer(SuperGraphChart chart, com.zenbefen.a.d.i yAxis) {
        super(chart.getViewPortHandler(), yAxis, chart.a(yAxis.A()));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        labelOffset = UiUtil.dpToPx(4f, chart.getContext());
        streamHelper = chart.getStreamHelper();

        // The copy of d is taken once, so a(Canvas) copies d's typeface and size again on each
        // draw; the 8-pixel bevel-joined stroke forms the outline drawn under each label.
        strokePaint = new Paint(d);
        strokePaint.setStrokeWidth(8);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);
    }

    /**
     * Draws one stream's labels in a column at x and returns the widest label width, which the
     * caller adds to the column position. In absolute-range mode labels sit on the axis entries,
     * taking y from the odd slots of positions; otherwise they are spread over the stream's own
     * min to max.
     */
    private float drawStreamLabels(Canvas c, float x, float[] positions, int stream, float labelYOffset) {
        float width = 0f;

        int labelCount = g.d;
        if (streamHelper.isAbsoluteRange(stream)) {
            // labels at the axis entries
            float value;
            String label;
            for (int j = 0; j < labelCount; j++) {
                value = g.b[j];
                d.setColor(streamHelper.getColor(stream, value));
                label = streamHelper.formatLabel(stream, value);

                float y = positions[j * 2 + 1] + labelYOffset;

                // outline first, then the text itself
                c.drawText(label, x, y, strokePaint);
                c.drawText(label, x, y, d);

                width = Math.max(width, this.d.measureText(label));
            }
        } else {
            // labels spread over the stream's own value range
            f_2 transformer = b();

            float valMin = streamHelper.getMin(stream);
            float valMax = streamHelper.getMax(stream);

            float value;
            String label;
            float labelWidth;

            float step;
            // The cast truncates, so a y-axis span under 1, such as 0.8, counts as 0 and falls
            // through to the two-label case below.
            int streamRangeDiff = (int) (streamHelper.getYAxisMax(stream) - streamHelper.getYAxisMin(stream));
            if (streamRangeDiff > 0 && valMax != valMin) {
                int maxPossibleLabelCount = a.j();
                // Divides the value span by the smaller of a.j() and the y-axis span: min 0, max
                // 100, span 3 and a.j() of 6 give a step of 33.3, so labels near 0, 33.3 and 66.7
                // are drawn, and one near 100 only if the float sum does not pass valMax.
                step = (valMax - valMin) / (maxPossibleLabelCount > streamRangeDiff ? streamRangeDiff : maxPossibleLabelCount);
                for (value = valMin; value <= valMax; value += step) {
                    d.setColor(streamHelper.getColor(stream, value));
                    label = streamHelper.formatLabel(stream, value);
                    labelWidth = d.measureText(label);

                    pointBuffer[1] = value;
                    transformer.a(pointBuffer);
                    c.drawText(label, x, pointBuffer[1] + labelYOffset, strokePaint);
                    c.drawText(label, x, pointBuffer[1] + labelYOffset, d);

                    width = Math.max(width, labelWidth);
                }
            } else {
                // Fallback for a flat or zero span draws only the min and max labels, so when min
                // equals max the same label lands twice on one spot.
                d.setColor(streamHelper.getColor(stream, valMin));
                label = streamHelper.formatLabel(stream, valMin);

                pointBuffer[1] = valMin;
                transformer.a(pointBuffer);
                c.drawText(label, x, pointBuffer[1] + labelYOffset, strokePaint);
                c.drawText(label, x, pointBuffer[1] + labelYOffset, d);
                float minLabelWidth = this.d.measureText(label);

                d.setColor(streamHelper.getColor(stream, valMax));
                label = streamHelper.formatLabel(stream, valMax);
                labelWidth = d.measureText(label);

                pointBuffer[1] = valMax;
                transformer.a(pointBuffer);
                c.drawText(label, x, pointBuffer[1] + labelYOffset, strokePaint);
                c.drawText(label, x, pointBuffer[1] + labelYOffset, d);
                width = Math.max(minLabelWidth, labelWidth);
            }
        }

        return width;
    }

    /**
     * Only the two right positions count as right side; every other position counts as left, and
     * only right-side lines get the area fill in b(Canvas).
     */
    private static boolean isLeftSide(g_2.a_2 position) {
        switch (position) {
            case RIGHT_BOTTOM:
            case RIGHT_TOP:
                return false;
        }
        return true;
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }

    @Override
    public void a(Canvas c) {
        if (!g.z() || !g.h()) {
            return;
        }

        float[] positions = d();

        // d and strokePaint receive the same typeface and size here so outline and text line up.
        d.setTypeface(g.w());
        d.setTextSize(g.x());
        d.setColor(g.y());

        strokePaint.setTypeface(g.w());
        strokePaint.setTextSize(g.x());

        float xOffset = g.u();
        float fontSize = com.zenbefen.a.l.h.b(d, "A");
        // Vertical shift added to each label's y, e.g. a fontSize of 20 gives 8 plus g.v().
        float axisTextOffset = (fontSize / 2.5f) + g.v();

        com.zenbefen.a.d.i.a_2 axisDependency = g.A();
        boolean isLeftAxis = axisDependency == com.zenbefen.a.d.i.a_2.LEFT;
        int xAxisOffsetValue;
        float xBasePos;
        // The LEFT axis starts at xOffset and grows rightward with left-aligned text; otherwise
        // columns start xOffset in from o.h() and grow leftward with right-aligned text, the sign
        // held in xAxisOffsetValue.
        if (isLeftAxis) {
            d.setTextAlign(Paint.Align.LEFT);
            strokePaint.setTextAlign(Paint.Align.LEFT);
            xAxisOffsetValue = 1;
            xBasePos = xOffset;
        } else {
            d.setTextAlign(Paint.Align.RIGHT);
            strokePaint.setTextAlign(Paint.Align.RIGHT);
            xAxisOffsetValue = -1;
            xBasePos = o.h() - xOffset;
        }

        // each shown stream of this axis gets its own label column
        int streamCount = streamHelper.getStreamCount();
        for (int i = 0; i < streamCount; i++) {
            if (streamHelper.isAxisFor(i, axisDependency) && streamHelper.isYAxisShown(i)) {
                float newWidth;
                if (streamHelper.isVisible(i)) {
                    // Binary streams show only the getMinLabel and getMaxLabel texts, placed at
                    // the pixel y of the stream's min and max and colored for value 0.
                    if (streamHelper.isBinary(i)) {
                        d.setColor(streamHelper.getColor(i, 0));

                        f_2 transformer = b();

                        float valMin = streamHelper.getMin(i);
                        float valMax = streamHelper.getMax(i);

                        pointBuffer[1] = valMin;
                        transformer.a(pointBuffer);
                        float yMin = pointBuffer[1];

                        pointBuffer[1] = valMax;
                        transformer.a(pointBuffer);
                        float yMax = pointBuffer[1];

                        String maxLabel = streamHelper.getMaxLabel(i);
                        String minLabel = streamHelper.getMinLabel(i);

                        float minLabelWidth = d.measureText(minLabel);
                        float maxLabelWidth = d.measureText(maxLabel);
                        float width = Math.max(minLabelWidth, maxLabelWidth);

                        // Both outlines go down before both texts, so one label's outline never
                        // covers the other label's text.
                        c.drawText(maxLabel, xBasePos, yMax + axisTextOffset, strokePaint);
                        c.drawText(minLabel, xBasePos, yMin + axisTextOffset, strokePaint);

                        c.drawText(maxLabel, xBasePos, yMax + axisTextOffset, d);
                        c.drawText(minLabel, xBasePos, yMin + axisTextOffset, d);

                        // On the left axis, xBasePos 10 and width 40 give 50; on the right, 490
                        // and 40 give 450.
                        newWidth = xAxisOffsetValue * width + xBasePos;
                    } else {
                        float width = drawStreamLabels(c, xBasePos, positions, i, axisTextOffset);

                        newWidth = xAxisOffsetValue * width + xBasePos;
                    }
                } else {
                    // hidden stream: only reserve the space of its labels
                    if (streamHelper.isBinary(i)) {
                        // Measured as in the visible binary case, so hiding this stream does not
                        // shift later columns.
                        String maxLabel = streamHelper.getMaxLabel(i);
                        String minLabel = streamHelper.getMinLabel(i);
                        float width = Math.max(d.measureText(minLabel), d.measureText(maxLabel));
                        newWidth = xAxisOffsetValue * width + xBasePos;
                    } else {
                        // Width is estimated from labels at the axis entries, whatever the
                        // stream's range mode.
                        int labelCount = g.d;
                        float width = 0f;
                        for (int j = 0; j < labelCount; j++) {
                            String label = streamHelper.formatLabel(i, g.b[j]);
                            width = Math.max(width, d.measureText(label));
                        }
                        newWidth = xAxisOffsetValue * width + xBasePos;
                    }
                }

                // The next column starts one more xOffset beyond, e.g. 50 + 10 = 60 on the left
                // axis or 450 - 10 = 440 on the right.
                xBasePos = newWidth + xAxisOffsetValue * xOffset;
            }
        }

        // Restores d's color, which the stream loop changed for each label.
        d.setColor(g.y());
    }

    @Override
    protected void a(Canvas c, float fixedPosition, float[] positions, float offset) {
        // g.F() false skips the first entry and g.E() false skips the last; with 5 entries and
        // both false, indices 1 to 3 are drawn.
        int from = g.F() ? 0 : 1;
        int to = g.E() ? g.d : g.d - 1;

        // draw
        for (int i = from; i < to; i++) {
            String text = g.b(i);
            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, strokePaint);
            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, d);
        }
    }

    @Override
    public void b(Canvas c) {
        List<g_2> limitLines = g.m();

        if (limitLines == null || limitLines.size() <= 0) {
            return;
        }

        // pts and limitLinePath are reused for every line; pts[0] is zeroed once because only
        // pts[1] is set and read.
        float[] pts = this.p;
        pts[0] = 0f;
        pts[1] = 0f;

        Path limitLinePath = this.n;
        limitLinePath.reset();

        for (int i = 0; i < limitLines.size(); i++) {
            g_2 l = limitLines.get(i);
            if (!l.z()) {
                continue;
            }

            pts[1] = l.b();
            // The line's value goes through b.a, and the resulting pixel y is read back from
            // pts[1].
            b.a(pts);

            float labelWidth = 0f;
            String label = l.h();

            boolean hasLabel = !TextUtils.isEmpty(label);

            g_2.a_2 labelPosition = l.g();
            final boolean leftSide = isLeftSide(labelPosition);

            // Label settings are applied first so measureText gives the width the line must leave
            // free at its right end.
            if (hasLabel) {
                f.setStyle(l.f());
                f.setPathEffect(null);
                f.setColor(l.y());
                f.setTypeface(l.w());
                f.setStrokeWidth(0.5f);
                f.setTextSize(l.x());
                labelWidth = f.measureText(label);
            }

            // skip lines whose label would fall outside the content area
            if (pts[1] + f.getFontSpacing() / 2f > o.i() ||
                    pts[1] - f.getFontSpacing() / 2f < o.f()) {
                continue;
            }

            // The saved count lets each iteration undo its own clip after the line, fill and label
            // are drawn.
            final int clipRestoreCount = c.save();
            // The rectangle grows vertically by l.c(), the same value used below as stroke width.
            q.set(o.l());
            q.inset(0f, -l.c()); // expand bounds to avoid drawing artifacts
            c.clipRect(q);

            f.setStyle(Paint.Style.STROKE);
            f.setColor(l.d());
            f.setStrokeWidth(l.c());
            f.setPathEffect(l.e());

            limitLinePath.moveTo(o.g(), pts[1]);
            // The line stops labelWidth plus labelOffset short of o.h(), where the right-aligned
            // label ends.
            limitLinePath.lineTo(o.h() - labelWidth - labelOffset, pts[1]);

            c.drawPath(limitLinePath, f);
            // Reset after each draw so the next line's path holds only its own segment.
            limitLinePath.reset();

            if (!leftSide) {
                // Index holders set the fill color from getIndex; other lines reuse the line color
                // now in f.
                if (l instanceof SuperGraphIndexHolder) {
                    int index = ((SuperGraphIndexHolder) l).getIndex();
                    fillPaint.setColor(index);
                } else {
                    fillPaint.setColor(f.getColor());
                }

                // RIGHT_TOP fills from o.f() down to the line, and RIGHT_BOTTOM fills from the
                // line down to o.i().
                if (labelPosition == g_2.a_2.RIGHT_TOP) {
                    c.drawRect(o.g(), o.f(), o.h(), pts[1], fillPaint);
                } else if (labelPosition == g_2.a_2.RIGHT_BOTTOM) {
                    c.drawRect(o.g(), pts[1], o.h(), o.i(), fillPaint);
                }
            }

            if (hasLabel) {
                // f was switched to stroke style with the line's path effect, so the label
                // settings must be applied again before text.
                f.setStyle(l.f());
                f.setPathEffect(null);
                f.setColor(l.y());
                f.setTypeface(l.w());
                f.setStrokeWidth(0.5f);
                f.setTextSize(l.x());
                f.setTextAlign(Paint.Align.RIGHT);
                // The baseline sits descent pixels below the line's y.
                float yOffsetAxis = f.descent();

                c.drawText(label, o.h(), pts[1] + yOffsetAxis, f);
            }

            c.restoreToCount(clipRestoreCount);
        }


    }
}
