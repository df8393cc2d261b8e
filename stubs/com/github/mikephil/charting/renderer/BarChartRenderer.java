// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: draws one bar per entry, centred on x index * data set count + data set index.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {

    protected BarDataProvider mChart;
    protected RectF mBarRect = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
        mHighlightPaint.setStyle(Paint.Style.FILL);
    }

    private float barX(BarData data, int xIndex, int dataSetIndex) {
        float groupSpace = data.getGroupSpace();
        return xIndex * data.getDataSetCount() + dataSetIndex + groupSpace / 2f + xIndex * groupSpace;
    }

    /**
     * Bars are drawn without shadows, even though MPAndroidChart draws a shadow behind each bar
     * when drawing bar shadows is enabled.
     */
    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (!set.isVisible()) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mRenderPaint.setColor(set.getColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                prepareBarHighlight(barX(data, e.getXIndex(), i), e.getVal() * mAnimator.getPhaseY(), 0f,
                        set.getBarSpace() / 2f, trans);
                c.drawRect(mBarRect, mRenderPaint);
            }
        }
    }

    /**
     * Shades each highlighted bar in the highlight color of its set.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        for (Highlight high : indices) {
            IBarDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            BarEntry e = set == null ? null : set.getEntryForXIndex(high.getXIndex());
            if (e == null || e.getXIndex() != high.getXIndex()) {
                continue;
            }
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            prepareBarHighlight(barX(data, e.getXIndex(), high.getDataSetIndex()), e.getVal() * mAnimator.getPhaseY(),
                    0f, set.getBarSpace() / 2f, mChart.getTransformer(set.getAxisDependency()));
            c.drawRect(mBarRect, mHighlightPaint);
        }
    }

    /**
     * Sets mBarRect, in pixels, to the bar at x from y1 to y2, one x unit wide less the bar space.
     */
    protected void prepareBarHighlight(float x, float y1, float y2, float barspaceHalf, Transformer trans) {
        mBarRect.set(x - 0.5f + barspaceHalf, y1, x + 0.5f - barspaceHalf, y2);
        trans.rectValueToPixel(mBarRect);
    }
}
