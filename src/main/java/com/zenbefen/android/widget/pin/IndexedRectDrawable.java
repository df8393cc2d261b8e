/*
 * Draws a rectangular frame and, for an index of 0 or more, a "[name]" or "[index]" label centred
 * vertically on the left edge. With a transparent background it strokes a path; when there is a
 * label, the left side leaves a gap two text sizes tall around the centre for the label. With a
 * background colour it fills a rounded rect instead. The path and the fill rect are recomputed in
 * onBoundsChange, and draw builds the path on demand if that has not run yet. The label uses the
 * constructor colour, and the outline uses setStrokeColor.
 */
package com.zenbefen.android.widget.pin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

class IndexedRectDrawable extends Drawable {

    private Path path;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * null when the index is negative: no label is drawn and the outline is closed.
     */
    private String indexStr;
    private Rect textBounds = new Rect();
    /**
     * A stroke is centred on its path, so insetting by half the width keeps the whole line inside
     * the bounds. Integer division means a width of 5 gives an inset of 2.
     */
    private int strokeWidthHalf;
    private float cornersRadius = 0;
    private RectF backgroundRect = new RectF();

    private int backgroundColor;

    private int strokeColor;

    IndexedRectDrawable(int index, int strokeWidth, int color, int textSize, String name,
                        float cornersRadius) {
        if (index < 0) {
            this.indexStr = null;
        } else {
            // A null or empty name falls back to the digits: index 3 with no name gives "[3]", and
            // name "A" gives "[A]".
            String indexName = (name == null || name.length() == 0) ? String.valueOf(index) : name;
            this.indexStr = String.format("[%s]", indexName);
        }
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(strokeWidth);
        strokeWidthHalf = strokeWidth / 2;
        textPaint.setTextSize(textSize);

        if (indexStr != null) {
            // Measured once here and used in draw to centre the label vertically.
            textPaint.getTextBounds(indexStr, 0, indexStr.length(), textBounds);
        }

        this.cornersRadius = cornersRadius;
        this.strokeColor = color;

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the path's corners with this radius. Fill mode uses drawRoundRect with the same
        // radius instead.
        paint.setPathEffect(new CornerPathEffect(cornersRadius));
    }

    private void refreshPath() {
        final Rect bounds = getBounds();

        final int right = bounds.right - strokeWidthHalf;
        final int left = bounds.left + strokeWidthHalf;

        path = new Path();

        final boolean noIndex = indexStr == null;

        if (noIndex) {
            path.moveTo(left, bounds.top + strokeWidthHalf);
        } else {
            // The open path starts one text size above the centre, goes up and around clockwise,
            // and ends one text size below it. With top 0, bottom 100 and text size 20, the gap
            // runs from y 30 to 70.
            path.moveTo(left, bounds.centerY() - textPaint.getTextSize());
            path.lineTo(left, bounds.top + strokeWidthHalf);
        }
        path.lineTo(right, bounds.top + strokeWidthHalf);
        path.lineTo(right, bounds.bottom - strokeWidthHalf);

        path.lineTo(left, bounds.bottom - strokeWidthHalf);

        if (noIndex) {
            path.close();
        } else {
            path.lineTo(left, bounds.centerY() + textPaint.getTextSize());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        // Paint is shared between outline and fill, so its style is switched when the mode changes
        // and its colour is set on each draw.
        if (backgroundColor == Color.TRANSPARENT) {
            // The path stays null until onBoundsChange first runs, so it is built here on demand.
            if (path == null) {
                refreshPath();
            }

            if (paint.getStyle() == Paint.Style.FILL) {
                paint.setStyle(Paint.Style.STROKE);
            }
            paint.setColor(strokeColor);

            canvas.drawPath(path, paint);
        } else {
            if (paint.getStyle() == Paint.Style.STROKE) {
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(backgroundColor);

            canvas.drawRoundRect(backgroundRect, cornersRadius, cornersRadius, paint);
        }

        //draw index
        if (indexStr != null) {
            // With CENTER alignment at bounds.left, the label straddles the left edge.
            // exactCenterY is negative for text above the baseline, so subtracting it moves the
            // baseline down. For example, centre 50 and text bounds from -14 to 0 give a baseline
            // at 57.
            canvas.drawText(indexStr, bounds.left, bounds.centerY() - textBounds.exactCenterY(), textPaint);
        }
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        refreshPath();
        // The fill-mode rect covers the full bounds, without the stroke inset used by the path.
        backgroundRect.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the label paint takes the alpha.
        textPaint.setAlpha(alpha);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }
}
