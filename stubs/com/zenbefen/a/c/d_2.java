// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: CombinedChart, a chart view of line and bar data over a shared x axis with a
// left and a right y axis, x zoom and pan, and renderers for the data, highlights, axes and limit lines.
package com.zenbefen.a.c;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.a.d.i;
import com.zenbefen.a.e.m;

public class d_2 extends View implements com.zenbefen.a.h.a.g_2, com.zenbefen.a.h.a.a_2 {

    protected m mData;
    protected com.zenbefen.a.a.a_2 mAnimator;
    protected com.zenbefen.a.l.i mViewPortHandler;
    protected com.zenbefen.a.k.h mRenderer;
    /** the touch switch */
    protected boolean I = true;
    /** the x axis */
    protected com.zenbefen.a.d.h H;
    /** the left axis */
    protected i o;
    protected i mAxisRight;
    /** the value-selected listener */
    protected com.zenbefen.a.j.d_2 L;
    protected com.zenbefen.a.k.q mXAxisRenderer;
    protected com.zenbefen.a.k.s mAxisRendererLeft;
    protected com.zenbefen.a.k.s mAxisRendererRight;
    protected com.zenbefen.a.l.f_2 mLeftAxisTransformer;
    protected com.zenbefen.a.l.f_2 mRightAxisTransformer;
    /** the x range shown at scale 1 */
    protected float mXChartMin;
    protected float mXChartMax;

    private com.zenbefen.a.d.e_2 mLegend;
    private com.zenbefen.a.d.c_2 mDescription;
    private com.zenbefen.a.j.a_2 mChartTouchListener;
    private com.zenbefen.a.j.c_2 mGestureListener;
    private com.zenbefen.a.g.d_2[] mIndicesToHighlight;
    private String mNoDataText = "No chart data available.";
    private Paint mInfoPaint;
    /** view port offsets in pixels, and extra offsets in dp added to them: left, top, right, bottom */
    private final float[] mViewPortOffsets = new float[4];
    private final float[] mExtraOffsets = new float[4];
    private boolean mDragEnabled = true;
    private boolean mDragDecelerationEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mHighlightFullBarEnabled = false;

    public d_2(Context context) {
        super(context);
        init();
    }

    public d_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public d_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mAnimator = new com.zenbefen.a.a.a_2();
        mViewPortHandler = new com.zenbefen.a.l.i();
        H = new com.zenbefen.a.d.h();
        o = new i(i.a_2.LEFT);
        mAxisRight = new i(i.a_2.RIGHT);
        mLegend = new com.zenbefen.a.d.e_2();
        mDescription = new com.zenbefen.a.d.c_2();
        mLeftAxisTransformer = new com.zenbefen.a.l.f_2(mViewPortHandler);
        mRightAxisTransformer = new com.zenbefen.a.l.f_2(mViewPortHandler);
        mXAxisRenderer = new com.zenbefen.a.k.q(mViewPortHandler, H, mLeftAxisTransformer);
        mAxisRendererLeft = new com.zenbefen.a.k.s(mViewPortHandler, o, mLeftAxisTransformer);
        mAxisRendererRight = new com.zenbefen.a.k.s(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mRenderer = new com.zenbefen.a.k.f_2(this, mAnimator, mViewPortHandler);
        mChartTouchListener = new com.zenbefen.a.j.a_2(this);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(com.zenbefen.a.l.h.a(12f));
    }

    public void setData(m data) {
        mData = data;
        mIndicesToHighlight = null;
        h();
        invalidate();
    }

    /** notifyDataSetChanged */
    public void h() {
        if (mData == null) {
            return;
        }
        if (mRenderer != null) {
            mRenderer.b();
        }
        prepare();
    }

    /**
     * Sets the axis ranges from the data, the content rect from the offsets, the value-to-pixel matrices and the
     * axis label entries.
     */
    private void prepare() {
        float[] left = mData.getRange(i.a_2.LEFT);
        float[] right = mData.getRange(i.a_2.RIGHT);
        H.calculate(left[0], left[1]);
        o.calculate(left[2], left[3]);
        mAxisRight.calculate(right[2], right[3]);
        mXChartMin = H.mAxisMinimum;
        mXChartMax = H.mAxisMaximum;

        // Content bounds here are only the view port offsets plus the extra offsets, both zero by
        // default, so no room is made for axis labels or a legend. MPAndroidChart sizes the
        // offsets from the axis labels and legend. It adds the extra offsets only when no custom
        // view port offsets were set.
        mViewPortHandler.setContentBounds(
                mViewPortOffsets[0] + com.zenbefen.a.l.h.a(mExtraOffsets[0]),
                mViewPortOffsets[1] + com.zenbefen.a.l.h.a(mExtraOffsets[1]),
                mViewPortOffsets[2] + com.zenbefen.a.l.h.a(mExtraOffsets[2]),
                mViewPortOffsets[3] + com.zenbefen.a.l.h.a(mExtraOffsets[3]));
        mLeftAxisTransformer.prepareMatrixValuePx(mXChartMin, mXChartMax - mXChartMin,
                o.mAxisMaximum - o.mAxisMinimum, o.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXChartMin, mXChartMax - mXChartMin,
                mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum, mAxisRight.mAxisMinimum);

        mAxisRendererLeft.computeAxis(o.mAxisMinimum, o.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        mXAxisRenderer.computeAxis(getLowestVisibleX(), getHighestVisibleX());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setViewSize(w, h);
        if (mData != null) {
            prepare();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        prepare();
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        renderLimitLines(canvas, true);

        int clipRestoreCount = canvas.save();
        canvas.clipRect(mViewPortHandler.l());
        mRenderer.a(canvas);
        if (mIndicesToHighlight != null && mIndicesToHighlight.length > 0) {
            mRenderer.a(canvas, mIndicesToHighlight);
        }
        mRenderer.c(canvas);
        canvas.restoreToCount(clipRestoreCount);

        renderLimitLines(canvas, false);
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mXAxisRenderer.a(canvas);
        mAxisRendererLeft.a(canvas);
        mAxisRendererRight.a(canvas);
        mRenderer.b(canvas);
    }

    private void renderLimitLines(Canvas canvas, boolean behindData) {
        if (H.isDrawLimitLinesBehindData() == behindData) {
            mXAxisRenderer.b(canvas);
        }
        if (o.isDrawLimitLinesBehindData() == behindData) {
            mAxisRendererLeft.b(canvas);
        }
        if (mAxisRight.isDrawLimitLinesBehindData() == behindData) {
            mAxisRendererRight.b(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !I) {
            return false;
        }
        return mChartTouchListener.onTouch(this, event);
    }

    @Override
    public void computeScroll() {
        mChartTouchListener.computeScroll();
    }

    /** getOnTouchListener */
    public com.zenbefen.a.j.b_2 getOnTouchListener() {
        return mChartTouchListener;
    }

    public boolean hasData() {
        return mData != null && mData.d() > 0 && mData.getEntryCount() > 0;
    }

    @Override
    public float getLowestVisibleX() {
        float[] pts = {mViewPortHandler.g(), mViewPortHandler.i()};
        mLeftAxisTransformer.b(pts);
        return Math.max(mXChartMin, pts[0]);
    }

    @Override
    public float getHighestVisibleX() {
        float[] pts = {mViewPortHandler.h(), mViewPortHandler.i()};
        mLeftAxisTransformer.b(pts);
        return Math.min(mXChartMax, pts[0]);
    }

    /** moveViewToX: pans so that x is at the left edge of the content */
    public void a(float xValue) {
        float[] pts = {xValue, 0f};
        mLeftAxisTransformer.a(pts);
        pts[1] = mViewPortHandler.f();
        mViewPortHandler.panTo(pts, this);
    }

    /** moveViewToAnimated: pans over the given time so that x is at the left edge of the content */
    public void a(float xValue, float yValue, i.a_2 axis, long duration) {
        // The y value and the axis are ignored in this stub, so only x moves. MPAndroidChart's
        // moveViewToAnimated also brings the given y value to the centre of the content on that
        // axis.
        ValueAnimator animator = ValueAnimator.ofFloat(getLowestVisibleX(), xValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                a((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** setVisibleXRange: the zoom stays between showing maxXRange and minXRange x units */
    public void b(float minXRange, float maxXRange) {
        float deltaX = mXChartMax - mXChartMin;
        mViewPortHandler.setScaleXRange(deltaX / maxXRange, deltaX / minXRange);
    }

    /** setViewPortOffsets, in pixels */
    public void b(float left, float top, float right, float bottom) {
        mViewPortOffsets[0] = left;
        mViewPortOffsets[1] = top;
        mViewPortOffsets[2] = right;
        mViewPortOffsets[3] = bottom;
    }

    /** setExtraOffsets, in dp */
    public void c(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    /** highlightValues; null clears them */
    public void a(com.zenbefen.a.g.d_2[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    @Override
    public com.zenbefen.a.l.f_2 a(i.a_2 axis) {
        return axis == i.a_2.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    /** isInverted: the stand-in's axes grow upwards */
    @Override
    public boolean d(i.a_2 axis) {
        return false;
    }

    @Override
    public com.zenbefen.a.e.p getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    @Override
    public com.zenbefen.a.e.a_2 getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    public void setRenderer(com.zenbefen.a.k.h renderer) {
        this.mRenderer = renderer;
    }

    public void setXAxisRenderer(com.zenbefen.a.k.q renderer) {
        this.mXAxisRenderer = renderer;
    }

    public void setRendererLeftYAxis(com.zenbefen.a.k.s renderer) {
        this.mAxisRendererLeft = renderer;
    }

    public void setRendererRightYAxis(com.zenbefen.a.k.s renderer) {
        this.mAxisRendererRight = renderer;
    }

    public com.zenbefen.a.l.i getViewPortHandler() {
        return mViewPortHandler;
    }

    public com.zenbefen.a.a.a_2 getAnimator() {
        return mAnimator;
    }

    /**
     * onDraw here never draws the legend or the description, unlike MPAndroidChart, which draws
     * both on every frame.
     */
    public com.zenbefen.a.d.e_2 getLegend() {
        return mLegend;
    }

    public com.zenbefen.a.d.c_2 getDescription() {
        return mDescription;
    }

    public i getAxisLeft() {
        return o;
    }

    public i getAxisRight() {
        return mAxisRight;
    }

    public com.zenbefen.a.d.h getXAxis() {
        return H;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnChartValueSelectedListener(com.zenbefen.a.j.d_2 l) {
        this.L = l;
    }

    public void setOnChartGestureListener(com.zenbefen.a.j.c_2 l) {
        this.mGestureListener = l;
    }

    public com.zenbefen.a.j.c_2 getOnChartGestureListener() {
        return mGestureListener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.I = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        this.mDragDecelerationEnabled = enabled;
    }

    public boolean isDragDecelerationEnabled() {
        return mDragDecelerationEnabled;
    }

    /** how far, in dp, the content may be dragged past its left and right ends */
    public void setDragOffsetX(float offset) {
        mViewPortHandler.setOverPanX(offset);
    }

    public void setDragOffsetY(float offset) {
        mViewPortHandler.setOverPanY(offset);
    }

    public void setScaleXEnabled(boolean enabled) {
        this.mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    /** the stand-in zooms the x axis only */
    public void setScaleYEnabled(boolean enabled) {
        this.mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    /** the stand-in highlights only what highlightValues is given, never on a tap or a drag */
    public void setHighlightPerTapEnabled(boolean enabled) {
        this.mHighlightPerTapEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.mHighlightPerDragEnabled = enabled;
    }

    /**
     * Only the flag is stored in this stub, and nothing here reads it. In MPAndroidChart it makes
     * a highlight cover the whole stacked bar.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
        this.mHighlightFullBarEnabled = enabled;
    }
}
