// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: draws each visible set as a polyline through its entries, with optional
// circles, and each highlight as crosshair lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {

    protected LineDataProvider mChart;
    private final Path mLinePath = new Path();
    private final float[] mPoint = new float[2];

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    /**
     * Each visible set becomes one path of straight segments through all its entries, scaled only
     * by the Y animation phase. MPAndroidChart also handles cubic curves, filled areas and the X
     * animation phase here; this stub ignores them.
     */
    @Override
    public void drawData(Canvas c) {
        float phaseY = mAnimator.getPhaseY();
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mLinePath.reset();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (j == 0) {
                    mLinePath.moveTo(e.getXIndex(), e.getVal() * phaseY);
                } else {
                    mLinePath.lineTo(e.getXIndex(), e.getVal() * phaseY);
                }
            }
            trans.pathValueToPixel(mLinePath);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setColor(set.getColor());
            c.drawPath(mLinePath, mRenderPaint);

            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    mPoint[0] = e.getXIndex();
                    mPoint[1] = e.getVal() * phaseY;
                    trans.pointValuesToPixel(mPoint);
                    mRenderPaint.setColor(set.getCircleColor());
                    c.drawCircle(mPoint[0], mPoint[1], set.getCircleRadius(), mRenderPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mRenderPaint.setColor(Color.WHITE);
                        c.drawCircle(mPoint[0], mPoint[1], set.getCircleRadius() / 2f, mRenderPaint);
                    }
                }
            }
        }
    }

    /**
     * This stub always draws both crosshair lines across the content. The library lets a set turn
     * off its vertical or horizontal indicator, or skip highlighting altogether.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight high : indices) {
            ILineDataSet set = mChart.getLineData().getDataSetByIndex(high.getDataSetIndex());
            float y = set == null ? Float.NaN : set.getYValForXIndex(high.getXIndex());
            if (Float.isNaN(y)) {
                continue;
            }
            mPoint[0] = high.getXIndex();
            mPoint[1] = y * mAnimator.getPhaseY();
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(mPoint);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            c.drawLine(mPoint[0], mViewPortHandler.contentTop(), mPoint[0], mViewPortHandler.contentBottom(), mHighlightPaint);
            c.drawLine(mViewPortHandler.offsetLeft(), mPoint[1], mViewPortHandler.contentRight(), mPoint[1], mHighlightPaint);
        }
    }
}
