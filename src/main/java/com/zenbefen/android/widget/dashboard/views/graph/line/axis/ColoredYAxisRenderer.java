/*
 * Draws the left Y axis of a line chart with outlined labels and a denser grid. Each label is
 * drawn twice, first as a thick stroke in the colour given to the constructor and then with the
 * normal label paint, which gives the text a halo. The grid has a line at every axis entry plus an
 * extra line halfway between each pair of neighbouring entries. renderAxisLabels copies the axis
 * typeface and text size into the outline paint before the base class lays out the labels.
 */
package com.zenbefen.android.widget.dashboard.views.graph.line.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.renderer.YAxisRenderer;

public class ColoredYAxisRenderer extends YAxisRenderer {

    /**
     * An 8 px stroke with bevel joins. It has no text size or typeface until renderAxisLabels
     * copies them, so it must not be used for text before that call.
     */
    private final Paint outlinePaint;

    public ColoredYAxisRenderer(BarLineChartBase chart, int titleTextColor) {
        super(chart.getViewPortHandler(), chart.getAxisLeft(), chart.getRendererLeftYAxis().getTransformer());
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setStrokeWidth(8f);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeJoin(Paint.Join.BEVEL);
        this.outlinePaint.setColor(titleTextColor);
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {

        // The topmost entry is left out unless the axis allows it. For example, 5 entries with the
        // top label turned off draw indices 0 to 3.
        final int to = mYAxis.isDrawTopYLabelEntryEnabled() ? mYAxis.mEntryCount
                : (mYAxis.mEntryCount - 1);

        for (int i = 0; i < to; i++) {

            String text = mYAxis.getFormattedLabel(i);

            // The outline has to be drawn before the fill. The fill then covers the inner part of
            // the stroke and leaves only a rim visible; in the other order the stroke would hide
            // the text.
            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, outlinePaint);
            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }

    @Override
    public void renderAxisLabels(Canvas c) {

        // This runs before super.renderAxisLabels, which draws through drawYLabels, so the outline
        // matches the size and font of the label it sits under.
        outlinePaint.setTypeface(mYAxis.getTypeface());
        outlinePaint.setTextSize(mYAxis.getTextSize());

        super.renderAxisLabels(c);
    }

    @Override
    public void renderGridLines(Canvas c) {

        if (!mYAxis.isDrawGridLinesEnabled() || !mYAxis.isEnabled())
            return;

        // Only the y slot is filled from the axis entries and transformed to pixels; position[0]
        // stays 0 and is not used.
        float[] position = new float[2];

        mGridPaint.setColor(mYAxis.getGridColor());
        mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());

        Path gridLinePath = new Path();

        float lastPositionPixelY = 0;

        for (int i = 0; i < mYAxis.mEntryCount; i++) {

            // draw a grid line at each entry
            position[1] = mYAxis.mEntries[i];
            mTrans.pointValuesToPixel(position);

            gridLinePath.moveTo(mViewPortHandler.offsetLeft(), position[1]);
            gridLinePath.lineTo(mViewPortHandler.contentRight(), position[1]);

            c.drawPath(gridLinePath, mGridPaint);
            // The path is cleared after each line so the next drawPath strokes only the new
            // segment and does not redraw the earlier ones.
            gridLinePath.reset();

            // extra line halfway between neighbouring entries
            if (i > 0) {
                // This is the pixel midpoint of the current and previous entry. Entries at 400 px
                // and 300 px give an extra line at 350 px. The first entry has no previous one, so
                // it gets no midpoint line.
                float centerPositionY = (position[1] + lastPositionPixelY) / 2;

                gridLinePath.moveTo(mViewPortHandler.offsetLeft(), centerPositionY);
                gridLinePath.lineTo(mViewPortHandler.contentRight(), centerPositionY);
                c.drawPath(gridLinePath, mGridPaint);
                gridLinePath.reset();
            }

            lastPositionPixelY = position[1];
        }
    }
}
