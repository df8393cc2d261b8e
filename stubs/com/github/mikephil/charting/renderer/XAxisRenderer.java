// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: draws the x labels (the data's x values, at their x index), grid and axis line.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class XAxisRenderer extends AxisRenderer {

    protected XAxis mXAxis;
    /**
     * The first and last x index in view.
     */
    protected int mMinX;
    protected int mMaxX;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans);
        this.mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Finds the x indices in view and how many of them one label with its spacing covers.
     */
    public void computeAxis() {
        float[] pts = {mViewPortHandler.offsetLeft(), 0f, mViewPortHandler.contentRight(), 0f};
        mTrans.pixelsToValue(pts);
        List<String> values = mXAxis.getValues();
        mMinX = Math.max(0, (int) Math.floor(pts[0]));
        mMaxX = Math.min(values.size() - 1, (int) Math.ceil(pts[2]));

        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        float longest = 0f;
        for (String value : values) {
            longest = Math.max(longest, mAxisLabelPaint.measureText(value));
        }
        float space = longest + mXAxis.getSpaceBetweenLabels() * mAxisLabelPaint.measureText("h");
        float pixelsPerIndex = mViewPortHandler.getContentRect().width() / Math.max(pts[2] - pts[0], 1f);
        mXAxis.mAxisLabelModulus = Math.max(1, (int) Math.ceil(space / pixelsPerIndex));
    }

    /**
     * Any position other than TOP is drawn as BOTTOM here. The library can also put the labels
     * inside the content or on both sides.
     */
    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            drawLabels(c, mViewPortHandler.contentTop() - mXAxis.getYOffset(), new PointF(0.5f, 1f));
        } else {
            drawLabels(c, mViewPortHandler.contentBottom() + mXAxis.getYOffset(), new PointF(0.5f, 0f));
        }
    }

    /**
     * Draws the non-empty labels in view at pos, leaving out any that would overlap the one drawn before.
     */
    protected void drawLabels(Canvas c, float pos, PointF anchor) {
        // Every index in view is tried, and overlap decides which labels show. The library instead
        // steps by mAxisLabelModulus and can keep the first and last label from clipping. For
        // example, with labels 40 px wide centred on indices 30 px apart, index 1 starts 10 px
        // before index 0 ends and is skipped, so every other label is drawn.
        List<String> values = mXAxis.getValues();
        float[] point = new float[2];
        float lastEnd = -Float.MAX_VALUE;
        for (int i = mMinX; i <= mMaxX; i++) {
            String label = values.get(i);
            if (label == null || label.isEmpty()) {
                continue;
            }
            point[0] = i;
            mTrans.pointValuesToPixel(point);
            float width = mAxisLabelPaint.measureText(label);
            float start = mAxisLabelPaint.getTextAlign() == Paint.Align.LEFT ? point[0]
                    : mAxisLabelPaint.getTextAlign() == Paint.Align.RIGHT ? point[0] - width : point[0] - width / 2f;
            if (point[0] < mViewPortHandler.offsetLeft() || point[0] > mViewPortHandler.contentRight() || start < lastEnd) {
                continue;
            }
            Utils.drawXAxisValue(c, label, point[0], pos, mAxisLabelPaint, anchor, mXAxis.getLabelRotationAngle());
            lastEnd = start + width;
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        float[] point = new float[2];
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {
            point[0] = i;
            mTrans.pointValuesToPixel(point);
            if (point[0] >= mViewPortHandler.offsetLeft() && point[0] <= mViewPortHandler.contentRight()) {
                c.drawLine(point[0], mViewPortHandler.contentBottom(), point[0], mViewPortHandler.contentTop(), mGridPaint);
            }
        }
    }

    /**
     * This stub draws only one line, at the top for TOP and at the bottom otherwise. The library
     * draws both lines for BOTH_SIDED.
     */
    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mViewPortHandler.contentTop()
                : mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.offsetLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }

    /**
     * Draws a limit line at the pixel x in position[0].
     */
    public void renderLimitLineLine(Canvas c, LimitLine limitLine, float[] position) {
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
        mLimitLinePaint.setColor(limitLine.getLineColor());
        mLimitLinePaint.setStrokeWidth(limitLine.getLineWidth());
        c.drawLine(position[0], mViewPortHandler.contentTop(), position[0], mViewPortHandler.contentBottom(), mLimitLinePaint);
    }

    /**
     * The label always sits right of the line, near the top of the content. The library places it
     * by the limit line's label position.
     */
    public void renderLimitLineLabel(Canvas c, LimitLine limitLine, float[] position, float yOffset) {
        String label = limitLine.getLabel();
        if (label == null || label.isEmpty()) {
            return;
        }
        mLimitLinePaint.setStyle(Paint.Style.FILL);
        mLimitLinePaint.setColor(limitLine.getTextColor());
        mLimitLinePaint.setTypeface(limitLine.getTypeface());
        mLimitLinePaint.setTextSize(limitLine.getTextSize());
        c.drawText(label, position[0] + limitLine.getXOffset(),
                mViewPortHandler.contentTop() + yOffset + limitLine.getTextSize(), mLimitLinePaint);
    }
}
