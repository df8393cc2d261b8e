/*
 * Renders the X axis of a line chart in one of two modes. When setLabels has supplied an array,
 * the labels and grid lines ignore the axis values and divide the content width into equal slots,
 * one per label, with each left-aligned label starting at its slot's left edge. Without labels,
 * the axis falls back to the base label drawing and to a value-based grid that steps through
 * mMinX..mMaxX, using the major paint on label-modulus steps and a separate minor paint elsewhere.
 * Both modes end with a closing vertical line at the right content edge.
 */
package com.zenbefen.android.widget.dashboard.views.graph.line.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Utils;

public class LabeledXAxisRenderer extends XAxisRenderer {

    /**
     * A copy of the base grid paint set to stroke. renderGridLines gives it the axis grid colour,
     * width and dash effect before each use.
     */
    private Paint minorGridPaint;
    /**
     * When non-null, this switches both drawLabels and renderGridLines into equal-slot mode. The
     * array length sets the number of slots.
     */
    private String[] labels;
    /**
     * When true, the value grid draws a line at every integer x between mMinX and mMaxX, not only
     * at every label-modulus step.
     */
    private boolean gridEveryValue;

    public LabeledXAxisRenderer(BarLineChartBase chart) {
        super(chart.getViewPortHandler(), chart.getXAxis(), chart.getRendererLeftYAxis().getTransformer());
        minorGridPaint = new Paint(mGridPaint);
        minorGridPaint.setStyle(Paint.Style.STROKE);
        // Left alignment puts the start of each label at its slot boundary, not centred on it.
        getPaintAxisLabels().setTextAlign(Paint.Align.LEFT);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    @Override
    protected void drawLabels(Canvas c, float pos, PointF anchor) {
        if (labels != null) {
            final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();


            float[] point = new float[2];

            final RectF contentRect = mViewPortHandler.getContentRect();
            // Slot width. A 600 px content area with 4 labels gives 150 px slots, starting at
            // left, left+150, left+300 and left+450.
            float delta = contentRect.width() / (labels.length);

            point[0] = contentRect.left;

            for (String label : labels) {
                Utils.drawXAxisValue(c, label, point[0], pos, mAxisLabelPaint, anchor, labelRotationAngleDegrees);
                point[0] += delta;
            }

            for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {

                point[0] = i;
                mTrans.pointValuesToPixel(point);
            }
        } else {
            super.drawLabels(c, pos, anchor);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        super.renderAxisLine(c);
    }

    @Override
    public void renderGridLines(Canvas c) {

        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled())
            return;

        float[] pos = new float[2];

        minorGridPaint.setColor(mXAxis.getGridColor());
        minorGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        minorGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());

        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());


        Path gridLinePath = new Path();

        if (labels != null) {

            final RectF contentRect = mViewPortHandler.getContentRect();
            float width = contentRect.width();
            int length = labels.length;

            // This uses the same slot width as drawLabels, so each grid line falls exactly at a
            // label's left edge.
            float delta = width / (length);

            pos[0] = contentRect.left;

            for (int i = 0; i < length; i = i + 1) {

                gridLinePath.moveTo(pos[0], mViewPortHandler.contentBottom());
                gridLinePath.lineTo(pos[0], mViewPortHandler.contentTop());

                c.drawPath(gridLinePath, mGridPaint);
                pos[0] += delta;

                gridLinePath.reset();

            }

        } else {

            // This is the step between grid lines. With gridEveryValue set, the step is 1 and the
            // lines between label positions use minorGridPaint.
            int modulus = gridEveryValue ? 1 : mXAxis.mAxisLabelModulus;

            // draw the grid
            for (int j = mMinX; j <= mMaxX; j += modulus) {

                pos[0] = j;
                mTrans.pointValuesToPixel(pos);

                // Lines whose pixel x falls left of the content offset or beyond the chart width
                // are skipped. The path is still reset on every pass.
                if (pos[0] >= mViewPortHandler.offsetLeft()
                        && pos[0] <= mViewPortHandler.getChartWidth()) {

                    gridLinePath.moveTo(pos[0], mViewPortHandler.contentBottom());
                    gridLinePath.lineTo(pos[0], mViewPortHandler.contentTop());

                    // A line is major when its distance from mMinX is a multiple of the label
                    // modulus. With mMinX 2 and modulus 3, values 2, 5 and 8 use mGridPaint and
                    // the rest use minorGridPaint.
                    c.drawPath(gridLinePath, ((j - mMinX) % mXAxis.mAxisLabelModulus == 0) ? mGridPaint : minorGridPaint);

                }
                gridLinePath.reset();
            }
        }

        // closing grid line at the right content edge
        float lastX = mViewPortHandler.contentRight() - mGridPaint.getStrokeWidth();
        // The line is inset from contentRight by the grid stroke width, which puts it one stroke
        // width left of the right content edge. It is drawn after either mode, so the grid always
        // ends with a line at the right edge.
        gridLinePath.moveTo(lastX, mViewPortHandler.contentBottom());
        gridLinePath.lineTo(lastX, mViewPortHandler.contentTop());

        c.drawPath(gridLinePath, mGridPaint);

        gridLinePath.reset();
    }

    @Override
    public void renderLimitLineLabel(Canvas c, LimitLine limitLine, float[] position, float yOffset) {
        super.renderLimitLineLabel(c, limitLine, position, yOffset);
    }

    @Override
    public void renderLimitLineLine(Canvas c, LimitLine limitLine, float[] position) {
        super.renderLimitLineLine(c, limitLine, position);
    }
}
