/*
 * Replaces the line highlight with a filled dot in the data set's own colour and circle radius at
 * each highlighted point. The x index and y value are scaled by the animation phases and mapped to
 * pixels through the set's axis Transformer. Points beyond the animated x range or without a y
 * value are skipped.
 */
package com.zenbefen.android.widget.dashboard.views.graph.line;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

class LineHighlightRenderer extends LineChartRenderer {

    LineHighlightRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {

        // One buffer serves every highlight and is overwritten before each transform.
        float[] pts = new float[2];

        mRenderPaint.setStyle(Paint.Style.FILL);

        for (Highlight high : indices) {

            int xIndex = high.getXIndex(); // get the x-position

            ILineDataSet set = mChart.getLineData().getDataSetByIndex(high.getDataSetIndex());

            mRenderPaint.setColor(set.getColor());

            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());

            // Indices beyond the part of the x range revealed by the X animation phase are not
            // drawn.
            if (xIndex > mChart.getXChartMax() * mAnimator.getPhaseX()) {
                continue;
            }

            float y = set.getYValForXIndex(xIndex);

            // NaN means the set has no y value at this index, so no dot is drawn.
            if (Float.isNaN(y)) {
                continue;
            }

            pts[0] = xIndex;
            // y is scaled by phaseY so the dot tracks the line during a Y animation.
            pts[1] = y * mAnimator.getPhaseY();

            Transformer trans = mChart.getTransformer(set.getAxisDependency());

            trans.pointValuesToPixel(pts);

            // draw the circle without border
            c.drawCircle(pts[0], pts[1], set.getCircleRadius(), mRenderPaint);
        }


    }

}
