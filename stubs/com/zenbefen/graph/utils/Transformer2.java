// Stand-in for the chart library's Transformer under the name the app's callers use (no registry serves the
// library): maps chart values to pixels, first by the value matrix, then by the view port's zoom/pan matrix, then
// by the content rect's offset.
package com.zenbefen.graph.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zenbefen.ui.zoom.ViewPortHandler2;

public class Transformer2 {

    protected final Matrix mMatrixValueToPx = new Matrix();
    private final Matrix mValueToPixel = new Matrix();
    private final Matrix mPixelToValue = new Matrix();
    protected final ViewPortHandler2 mViewPortHandler;

    public Transformer2(ViewPortHandler2 viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }

    /**
     * Fits x from xChartMin over deltaX and y from yChartMin over deltaY into the content rect, y growing upwards.
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        RectF content = mViewPortHandler.getContentBounds();
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        // A zero delta divides by 1 here; MPAndroidChart uses scale 0.
        mMatrixValueToPx.postScale(content.width() / (deltaX == 0f ? 1f : deltaX),
                -content.height() / (deltaY == 0f ? 1f : deltaY));
        // MPAndroidChart adds the content bottom after the zoom matrix; here zoom also scales this
        // shift.
        mMatrixValueToPx.postTranslate(0f, content.height());
    }

    private Matrix getValueToPixelMatrix() {
        RectF content = mViewPortHandler.getContentBounds();
        mValueToPixel.set(mMatrixValueToPx);
        mValueToPixel.postConcat(mViewPortHandler.getMatrix());
        mValueToPixel.postTranslate(content.left, content.top);
        return mValueToPixel;
    }

    public void pointValuesToPixel(float[] pts) {
        getValueToPixelMatrix().mapPoints(pts);
    }

    public void pathValueToPixel(Path path) {
        path.transform(getValueToPixelMatrix());
    }

    public void rectValueToPixel(RectF r) {
        getValueToPixelMatrix().mapRect(r);
    }

    public Matrix getPixelToValueMatrix() {
        getValueToPixelMatrix().invert(mPixelToValue);
        return mPixelToValue;
    }

    public void pixelsToValue(float[] pixels) {
        getPixelToValueMatrix().mapPoints(pixels);
    }

    public PointF getPixelForValues(float x, float y) {
        float[] pts = {x, y};
        pointValuesToPixel(pts);
        return new PointF(pts[0], pts[1]);
    }
}
