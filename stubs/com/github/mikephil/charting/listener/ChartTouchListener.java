// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: turns touches on a chart into drag and pinch zoom of its view port and reports
// them to the chart's gesture listener.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Passes each touch to a scale detector and then a gesture detector, which drag or zoom the
 * chart's view port. Start, end and each recognised gesture are reported to the chart's gesture
 * listener.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private final BarLineChartBase<?> mChart;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private MotionEvent mLastEvent;

    public ChartTouchListener(BarLineChartBase<?> chart) {
        this.mChart = chart;
        this.mGestureDetector = new GestureDetector(chart.getContext(), this);
        this.mScaleDetector = new ScaleGestureDetector(chart.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mLastEvent = event;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && l != null) {
            l.onChartGestureStart(event, mLastGesture);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && l != null) {
            l.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mScaleDetector.isInProgress()) {
            return false;
        }
        mLastGesture = ChartGesture.DRAG;
        float dY = mChart.isScaleYEnabled() ? -distanceY : 0f;
        ViewPortHandler vph = mChart.getViewPortHandler();
        mMatrix.set(vph.getMatrix());
        mMatrix.postTranslate(-distanceX, dY);
        vph.applyMatrix(mMatrix, mChart, true);
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartTranslate(e2, -distanceX, dY);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleX = mChart.isScaleXEnabled() ? detector.getScaleFactor() : 1f;
        float scaleY = mChart.isScaleYEnabled() ? detector.getScaleFactor() : 1f;
        mLastGesture = scaleY == 1f ? ChartGesture.X_ZOOM : ChartGesture.PINCH_ZOOM;
        mChart.zoom(scaleX, scaleY, detector.getFocusX(), detector.getFocusY());
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartScale(mLastEvent, scaleX, scaleY);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return mChart.isScaleXEnabled() || mChart.isScaleYEnabled();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The library highlights the tapped value here when tap highlighting is on. This stub only
        // records and reports the tap.
        mLastGesture = ChartGesture.SINGLE_TAP;
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartSingleTapped(e);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The library also zooms in at the tap when double-tap zoom is on. This stub only records
        // and reports it.
        mLastGesture = ChartGesture.DOUBLE_TAP;
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartDoubleTapped(e);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartLongPressed(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        if (mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().onChartFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }
}
