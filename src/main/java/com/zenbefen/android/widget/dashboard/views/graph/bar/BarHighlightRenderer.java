/*
 * Draws the highlight for each selected bar: a translucent rectangle over the bar and, when the
 * chart enables highlight arrows, a small opaque triangle beside the bar's end. Each Highlight is
 * resolved to its data set and entry. It is skipped when the set is missing, the index is out of
 * range or the entry does not sit at that index. Otherwise it becomes value-space coordinates that
 * the set's axis Transformer maps to pixels. Paint colour and alpha are set again for every
 * highlight because mHighlightPaint is shared across iterations and the arrow changes its alpha.
 */
package com.zenbefen.android.widget.dashboard.views.graph.bar;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Highlight rendering with custom triangle (arrow)
 */
public class BarHighlightRenderer extends BarChartRenderer {

    public BarHighlightRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawHighlighted(Canvas canvas, Highlight[] indices) {
        BarData barData = mChart.getBarData();

        for (Highlight high : indices) {

            int xVal = high.getXIndex();

            int dataSetIndex = high.getDataSetIndex();
            IBarDataSet set = mChart.getBarData().getDataSetByIndex(dataSetIndex);

            if (set == null) {
                continue;
            }

            float barWidthHalf = set.getBarSpace() / 2f;

            final Transformer trans = mChart.getTransformer(set.getAxisDependency());

            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());

            // The upper bound scales the chart's x maximum by the X animation phase and divides it
            // by the number of data sets, so only bars already revealed by the animation can be
            // highlighted.
            if (xVal < 0 || xVal >= mChart.getXChartMax() * mAnimator.getPhaseX() / barData.getDataSetCount()) {
                continue;
            }

            BarEntry e = set.getEntryForXIndex(xVal);

            // The returned entry must sit exactly at xVal; otherwise nothing is drawn for this
            // highlight.
            if (e == null || e.getXIndex() != xVal) {
                continue;
            }

            float groupspace = mChart.getBarData().getGroupSpace();

            boolean isStack = high.getStackIndex() >= 0;

            // calculate the correct x-position
            float x = xVal * barData.getDataSetCount() + dataSetIndex +
                    groupspace / 2f + xVal * groupspace;

            // The x computed above places the bar inside its group. For example, xVal 2, three
            // data sets, dataSetIndex 1 and group space 0.8 give x = 2*3 + 1 + 0.4 + 1.6 = 9.0.
            final float y;
            final float y2;

            // create the bounds for the rectangle to be drawn
            if (isStack) {

                // A stacked segment spans the highlighted stack range, and only its upper bound is
                // scaled by the Y animation phase. A plain bar spans from its value down to zero.
                final Range range = high.getRange();

                y = range.from;
                y2 = mAnimator.getPhaseY() * range.to;
            } else {

                y = e.getVal();
                y2 = 0f;
            }


            prepareBarHighlight(x, y, y2, barWidthHalf, trans);
            canvas.drawRect(mBarRect, mHighlightPaint);

            if (mChart.isDrawHighlightArrowEnabled()) {
                // Full alpha makes the arrow opaque even though the rectangle used the set's
                // highlight alpha.
                mHighlightPaint.setAlpha(255);

                // The tip sits 0.4 x-units right of x and 0.07 y-units beyond y, scaled by the Y
                // phase so it follows the animated bar.
                float yOffet = 0.07f * mAnimator.getPhaseY();

                // auto scale
                final float[] vals = new float[9];
                Matrix pixelToValueMatrix = trans.getPixelToValueMatrix();
                pixelToValueMatrix.getValues(vals);
                // The pixel-to-value matrix holds value units per pixel on each axis. Their ratio
                // turns barWidthHalf from x-units into the y-units covering the same number of
                // pixels, so the triangle keeps its pixel shape at any zoom. For example, 0.01
                // x-units and 0.5 y-units per pixel give a ratio of 50, and barWidthHalf 0.4
                // becomes a half-height of 20.
                float widthRatio = Math.abs(vals[Matrix.MSCALE_Y] / vals[Matrix.MSCALE_X]);
                float arrowHalfHeight = widthRatio * barWidthHalf;

                // arrow coordinates
                float left = x + 0.4f;
                float top = y + yOffet;


                // The triangle points toward smaller x: the tip is at (left, top) and the base
                // lies barWidthHalf to the right, reaching arrowHalfHeight on both sides. It is
                // built in value units and converted to pixels in place.
                Path arrow = new Path();
                arrow.moveTo(left, top);
                arrow.lineTo(left + barWidthHalf, top - arrowHalfHeight);
                arrow.lineTo(left + barWidthHalf, top + arrowHalfHeight);
                trans.pathValueToPixel(arrow);
                canvas.drawPath(arrow, mHighlightPaint);
            }
        }
    }
}
