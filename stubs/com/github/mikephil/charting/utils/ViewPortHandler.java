// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: the zoom and pan state of a chart and its content rect, in pixels.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

import com.zenbefen.ui.zoom.ViewPortHandler2;

public class ViewPortHandler extends ViewPortHandler2 {

    public void setMinimumScaleX(float xScale) {
        setMinScaleX(xScale);
    }

    public void setMaximumScaleX(float xScale) {
        setMaxScaleX(xScale);
    }

    public float offsetLeft() {
        return getLeft();
    }

    public float contentTop() {
        return getTop();
    }

    public float contentRight() {
        return getRight();
    }

    public float contentBottom() {
        return getBottom();
    }

    public float getChartWidth() {
        return getViewWidth();
    }

    public RectF getContentRect() {
        return getContentBounds();
    }
}
