// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: bars centred on their x index, so the x range reaches half a slot past each end.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {

    private boolean mDrawHighlightArrow = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        int xCount = mData.getXValCount();
        mXChartMin = -0.5f;
        mXChartMax = xCount * mData.getDataSetCount() + xCount * mData.getGroupSpace() - 0.5f;
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    public void setDrawHighlightArrow(boolean enabled) {
        this.mDrawHighlightArrow = enabled;
    }

    @Override
    public boolean isDrawHighlightArrowEnabled() {
        return mDrawHighlightArrow;
    }
}
