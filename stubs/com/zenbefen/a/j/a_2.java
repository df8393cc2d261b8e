// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: BarLineChartTouchListener. Drags pan the view port, pinches zoom it, a fling
// keeps panning with decaying speed, and every gesture is reported to the chart's gesture listener.
package com.zenbefen.a.j;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenbefen.a.c.d_2;

public class a_2 extends b_2 {

    private final d_2 mChart;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    private MotionEvent mLastEvent;
    private float mDecelerationVelocityX;
    private long mDecelerationLastTime;

    public a_2(d_2 chart) {
        this.mChart = chart;
        GestureDetector.SimpleOnGestureListener gestures = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress() || !mChart.isDragEnabled()) {
                    return false;
                }
                // Pans the x axis only, while the library's listener drags both axes.
                mLastGesture = b_2.a_2.DRAG;
                translate(-distanceX);
                if (mChart.getOnChartGestureListener() != null) {
                    mChart.getOnChartGestureListener().b(e2, -distanceX, 0f);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only reports the tap; the library's listener also highlights the tapped value
                // when highlighting per tap is on.
                mLastGesture = b_2.a_2.SINGLE_TAP;
                if (mChart.getOnChartGestureListener() != null) {
                    mChart.getOnChartGestureListener().c(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mLastGesture = b_2.a_2.DOUBLE_TAP;
                if (mChart.isDoubleTapToZoomEnabled()) {
                    // Zooms x only; the library zooms both axes by 1.4, each where its scaling is
                    // enabled.
                    zoom(1.4f, e.getX());
                }
                if (mChart.getOnChartGestureListener() != null) {
                    mChart.getOnChartGestureListener().b(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mLastGesture = b_2.a_2.LONG_PRESS;
                if (mChart.getOnChartGestureListener() != null) {
                    mChart.getOnChartGestureListener().a(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastGesture = b_2.a_2.FLING;
                if (mChart.isDragDecelerationEnabled() && mChart.isDragEnabled()) {
                    mDecelerationVelocityX = velocityX;
                    mDecelerationLastTime = System.currentTimeMillis();
                    mChart.postInvalidateOnAnimation();
                }
                if (mChart.getOnChartGestureListener() != null) {
                    mChart.getOnChartGestureListener().a(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        };
        this.mGestureDetector = new GestureDetector(chart.getContext(), gestures);
        this.mScaleDetector = new ScaleGestureDetector(chart.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mChart.isScaleXEnabled()) {
                    return false;
                }
                float scale = mChart.isPinchZoomEnabled() ? detector.getScaleFactor()
                        : detector.getCurrentSpanX() / Math.max(detector.getPreviousSpanX(), 1f);
                mLastGesture = b_2.a_2.X_ZOOM;
                zoom(scale, detector.getFocusX());
                if (mChart.getOnChartGestureListener() != null) {
                    mChart.getOnChartGestureListener().a(mLastEvent, scale, 1f);
                }
                return true;
            }
        });
    }

    private void translate(float dX) {
        mMatrix.set(mChart.getViewPortHandler().getMatrix());
        mMatrix.postTranslate(dX, 0f);
        mChart.getViewPortHandler().applyMatrix(mMatrix, mChart, true);
    }

    private void zoom(float scaleX, float x) {
        mChart.getViewPortHandler().postScaleAround(scaleX, 1f, x - mChart.getViewPortHandler().g(), 0f, mMatrix);
        mChart.getViewPortHandler().applyMatrix(mMatrix, mChart, true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mLastEvent = event;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            a();
            if (mChart.getOnChartGestureListener() != null) {
                mChart.getOnChartGestureListener().a(event, mLastGesture);
            }
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mChart.getOnChartGestureListener() != null) {
            mChart.getOnChartGestureListener().b(event, mLastGesture);
        }
        return true;
    }

    /** stopDeceleration */
    public void a() {
        mDecelerationVelocityX = 0f;
    }

    /**
     * Pans one animation frame further after a fling, slowing down until the speed is under 1 px/s.
     */
    public void computeScroll() {
        if (mDecelerationVelocityX == 0f) {
            return;
        }
        long now = System.currentTimeMillis();
        float dt = (now - mDecelerationLastTime) / 1000f;
        mDecelerationLastTime = now;
        // Slows by a fixed 0.9 per frame and stops under 1 px/s, where the library uses the
        // chart's drag deceleration friction coefficient and stops under 0.01.
        mDecelerationVelocityX *= 0.9f;
        translate(mDecelerationVelocityX * dt);
        if (Math.abs(mDecelerationVelocityX) >= 1f) {
            mChart.postInvalidateOnAnimation();
        } else {
            a();
        }
    }
}
