/*
 * Tracks a view's size, an inner content rectangle and a transform matrix used for zooming and
 * panning, and keeps that matrix within limits. applyMatrix and every scale-limit setter run
 * constrainMatrix. It clamps scale to the min/max ranges and translation to the content size plus
 * an over-pan margin, then caches the results in the fields read by the canScale and isAtMin
 * queries. Callers build candidate matrices with postScaleAround or panTo and commit them through
 * applyMatrix. setViewSize should run first, because the rect's right and bottom edges are derived
 * from the view size.
 */
package com.zenbefen.ui.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler2 {

    /**
     * The committed, already-constrained transform. getMatrix hands out this instance itself, so
     * callers share it.
     */
    protected final Matrix matrix = new Matrix();
    /**
     * the rect that represents the chart-portion inside the view
     */
    protected RectF contentRect = new RectF();

    protected float viewWidth = 0f;
    protected float viewHeight = 0f;

    private float minScaleY = 1f;
    private float maxScaleY = Float.MAX_VALUE;
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;

    /**
     * Cached clamped scale and translation, updated only by constrainMatrix.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;

    private float transX = 0f;
    private float transY = 0f;

    /**
     * Allowed drag beyond the content edges, in pixels. The default is zero, which allows no
     * over-pan.
     */
    private float overPanX;
    private float overPanY;

    protected float[] matrixValues = new float[9];

    public ViewPortHandler2() {
        super();
    }

    /**
     * Applies a new matrix value and optionally invalidates the view.
     */
    public Matrix applyMatrix(Matrix matrix, View view, boolean invalidate) {
        // The caller's matrix is copied in, constrained, and then overwritten with the constrained
        // result. Callers therefore see their own matrix clamped on return.
        this.matrix.set(matrix);
        constrainMatrix(this.matrix, contentRect);

        if (invalidate) {
            view.invalidate();
        }

        matrix.set(this.matrix);
        return matrix;
    }

    public void setMinScaleX(float minScaleX) {
        if (minScaleX < 1f) {
            minScaleX = 1f;
        }
        this.minScaleX = minScaleX;
        constrainMatrix(this.matrix, contentRect);
    }

    public void setViewSize(float viewWidth, float viewHeight) {
        // The old insets are read before the size changes so they carry over. Example: width 100
        // with right edge 90 is a gap of 10; resizing to 200 puts the right edge at 190.
        float left = getLeft();
        float top = getTop();
        float right = getRightGap();
        float bottom = getBottomGap();
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        setContentBounds(left, top, right, bottom);
    }

    /**
     * Sets the content rect from left, top, right and bottom offsets,
     * measured from the view borders towards the inside of the view.
     */
    public void setContentBounds(float left, float top, float right, float bottom) {
        // right and bottom are insets, not coordinates. With a 300x200 view, insets (10, 20, 30,
        // 40) give the rect (10, 20, 270, 160).
        contentRect.set(left, top, viewWidth - right, viewHeight - bottom);
    }

    /**
     * Starts from the committed matrix and scales around the pivot (x, y) without constraining.
     * The result is only a candidate until it is passed to applyMatrix.
     */
    public void postScaleAround(float scaleX, float scaleY, float x, float y, Matrix outputMatrix) {
        outputMatrix.reset();
        outputMatrix.set(matrix);
        outputMatrix.postScale(scaleX, scaleY, x, y);
    }

    /**
     * Scratch matrix reused by panTo; each call resets and overwrites it.
     */
    protected Matrix tempMatrix = new Matrix();

    public void panTo(float[] values, View view) {
        Matrix save = this.tempMatrix;
        save.reset();
        save.set(matrix);
        // Shifts content so the point (values[0], values[1]) lands on the content rect's top-left.
        // Example: point (150, 40) with left 10 and top 20 translates by (-140, -20), and
        // applyMatrix may then clamp that.
        save.postTranslate(-(values[0] - getLeft()), -(values[1] - getTop()));
        applyMatrix(save, view, true);
    }

    /**
     * Returns true once the view has a non-zero width and height.
     */
    public boolean hasSize() {
        return viewHeight > 0f && viewWidth > 0f;
    }

    public float getLeft() {
        return contentRect.left;
    }

    public void setMaxScaleX(float maxScaleX) {
        // Zero means no upper limit.
        if (maxScaleX == 0f) {
            maxScaleX = Float.MAX_VALUE;
        }

        this.maxScaleX = maxScaleX;
        constrainMatrix(this.matrix, contentRect);
    }

    public void setScaleXRange(float min, float max) {
        // A max of 0 means unlimited, and a min below 1 is raised to 1. The constraint is then
        // reapplied to the committed matrix at once.
        if (max == 0f) {
            max = Float.MAX_VALUE;
        }
        if (min < 1f) {
            min = 1f;
        }

        this.minScaleX = min;
        this.maxScaleX = max;
        constrainMatrix(this.matrix, contentRect);
    }

    public float getRightGap() {
        return viewWidth - contentRect.right;
    }

    public void setMinScaleY(float minScaleY) {
        if (minScaleY < 1f) {
            minScaleY = 1f;
        }
        this.minScaleY = minScaleY;
        constrainMatrix(this.matrix, contentRect);
    }

    public void setScaleYRange(float min, float max) {
        if (max == 0f) {
            max = Float.MAX_VALUE;
        }
        if (min < 1f) {
            min = 1f;
        }

        this.minScaleY = min;
        this.maxScaleY = max;
        constrainMatrix(this.matrix, contentRect);
    }

    public float getTop() {
        return contentRect.top;
    }

    public void setMaxScaleY(float maxScaleY) {
        if (maxScaleY == 0f) {
            maxScaleY = Float.MAX_VALUE;
        }

        this.maxScaleY = maxScaleY;
        constrainMatrix(this.matrix, contentRect);
    }

    public boolean containsPoint(float x, float y) {
        return isHorizontallyInside(x) && isVerticallyInside(y);
    }

    public float getBottomGap() {
        return viewHeight - contentRect.bottom;
    }

    public boolean isHorizontallyInside(float x) {
        return isAtLeft(x) && isAtRight(x);
    }

    public float getTopEdge() {
        return contentRect.top;
    }

    public boolean isVerticallyInside(float y) {
        return isTopWithin(y) && isBottomWithin(y);
    }

    public float getLeftEdge() {
        return contentRect.left;
    }

    public boolean isAtLeft(float precision) {
        return contentRect.left <= (1 + precision);
    }

    public float getRight() {
        return contentRect.right;
    }

    public boolean isAtRight(float precision) {
        // The argument is truncated to hundredths and reduced by one before comparing, e.g. 50.129
        // becomes 50.12 and then 49.12.
        return contentRect.right >= (int) (100 * precision) / 100f - 1f;
    }

    public float getBottom() {
        return contentRect.bottom;
    }

    public boolean isTopWithin(float y) {
        return contentRect.top <= y;
    }

    public float getWidth() {
        return contentRect.width();
    }

    public boolean isBottomWithin(float y) {
        // y is truncated to two decimals before comparing, e.g. 12.345 becomes 12.34.
        return contentRect.bottom >= (int) (100 * y) / 100f;
    }

    public float getHeight() {
        return contentRect.height();
    }

    public void setOverPanX(float overPan) {
        // The argument is in dp and is stored in pixels through ChartUtils.convertDpToPixel.
        this.overPanX = ChartUtils.convertDpToPixel(overPan);
    }

    public RectF getContentBounds() {
        return contentRect;
    }

    public void setOverPanY(float overPan) {
        this.overPanY = ChartUtils.convertDpToPixel(overPan);
    }

    public LabelAttributes getCenter() {
        return LabelAttributes.getInstance(contentRect.centerX(), contentRect.centerY());
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean isAtMinScale() {
        return isScaleXAtMin() && isScaleYAtMin();
    }

    public boolean isScaleYAtMin() {
        // The setters never let minScaleY fall below 1, so this is true only when minScaleY is
        // exactly 1 and scaleY is at or below it.
        return !(scaleY > minScaleY) && !(minScaleY > 1f);
    }

    public boolean isScaleXAtMin() {
        return !(scaleX > minScaleX) && !(minScaleX > 1f);
    }

    /**
     * True only when both margins are zero or less, i.e. panning stops exactly at the content
     * edges.
     */
    public boolean hasNoOverPan() {
        return overPanX <= 0 && overPanY <= 0;
    }

    public boolean canScaleDownX() {
        return scaleX > minScaleX;
    }

    public boolean canScaleUpX() {
        return scaleX < maxScaleX;
    }

    public boolean canScaleDownY() {
        return scaleY > minScaleY;
    }

    public boolean canScaleUpY() {
        return scaleY < maxScaleY;
    }

    public void constrainMatrix(Matrix outputMatrix, RectF contentBound) {
        // Reads all nine matrix values into the shared buffer. Only scale and translation are
        // changed, and skew and perspective entries are written back untouched.
        outputMatrix.getValues(valuesBuffer);

        float x = valuesBuffer[Matrix.MTRANS_X];
        float scaleX = valuesBuffer[Matrix.MSCALE_X];

        float y = valuesBuffer[Matrix.MTRANS_Y];
        float scaleY = valuesBuffer[Matrix.MSCALE_Y];

        this.scaleX = Math.min(Math.max(minScaleX, scaleX), maxScaleX);
        this.scaleY = Math.min(Math.max(minScaleY, scaleY), maxScaleY);

        float width = 0f;
        float height = 0f;
        // A null bound counts as zero size, which pins both translations to the over-pan range
        // around zero.
        if (contentBound != null) {
            width = contentBound.width();
            height = contentBound.height();
        }

        // At scale s, content may shift left by at most width*(s-1), plus overPanX. Example: width
        // 100, scale 2, overPanX 0 gives a range of [-100, 0], so x = 30 becomes 0 and x = -150
        // becomes -100.
        float maxTransX = -width * (this.scaleX - 1f);
        transX = Math.min(Math.max(x, maxTransX - overPanX), overPanX);

        float maxTransY = (height * (this.scaleY - 1f));
        // y is clamped into [-overPanY, height*(scaleY-1) + overPanY].
        transY = Math.max(Math.min(y, maxTransY + overPanY), -overPanY);

        valuesBuffer[Matrix.MTRANS_X] = transX;
        valuesBuffer[Matrix.MSCALE_X] = this.scaleX;
        valuesBuffer[Matrix.MTRANS_Y] = transY;
        valuesBuffer[Matrix.MSCALE_Y] = this.scaleY;

        outputMatrix.setValues(valuesBuffer);
    }

    protected final float[] valuesBuffer = new float[9];
}
