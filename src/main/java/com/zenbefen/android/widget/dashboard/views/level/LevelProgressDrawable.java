/*
 * Fills part of its bounds with a rounded rectangle that grows from the edge chosen by gravity,
 * its length set by a percentage clamped to 0-100. The owner sets gravity, corner radius, colour
 * and percentage, and each setter triggers a redraw.
 */
package com.zenbefen.android.widget.dashboard.views.level;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

class LevelProgressDrawable extends Drawable {

    private final Paint paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();

    private int gravity;
    private int cornersRadius;
    private int progress;

    LevelProgressDrawable() {
        paintProgress.setColor(Color.WHITE);
        paintProgress.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect clipBounds = getBounds();

        if (gravity == Gravity.LEFT) {
            rectF.top = clipBounds.top;
            rectF.bottom = clipBounds.bottom;
            rectF.left = clipBounds.left;
            // Integer arithmetic truncates before the float assignment: width 200, left 10 and
            // progress 30 give right 70.
            rectF.right = clipBounds.width() * progress / 100 + clipBounds.left;
        } else if (gravity == Gravity.RIGHT) {
            rectF.top = clipBounds.top;
            rectF.bottom = clipBounds.bottom;
            // RIGHT and BOTTOM anchor at the far edge and grow back toward the near one.
            rectF.left = clipBounds.right - progress * clipBounds.width() / 100;
            rectF.right = clipBounds.right;
        } else if (gravity == Gravity.TOP) {
            rectF.top = clipBounds.top;
            rectF.bottom = clipBounds.top + progress * clipBounds.height() / 100;
            rectF.left = clipBounds.left;
            rectF.right = clipBounds.right;
        } else if (gravity == Gravity.BOTTOM) {
            rectF.top = clipBounds.bottom - progress * clipBounds.height() / 100;
            rectF.bottom = clipBounds.bottom;
            rectF.left = clipBounds.left;
            rectF.right = clipBounds.right;
        } else {
            // Any other gravity, including the initial 0, fills the whole bounds.
            rectF.set(clipBounds);
        }

        canvas.drawRoundRect(rectF, cornersRadius, cornersRadius, paintProgress);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paintProgress.setAlpha(alpha);
        invalidateSelf();
    }

    public void setColor(int color) {
        paintProgress.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paintProgress.setColorFilter(cf);
        invalidateSelf();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornersRadius = cornerRadius;
        invalidateSelf();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    /**
     * Clamping means a negative value draws an empty rectangle and anything above 100 fills the
     * whole bounds.
     */
    void setProgressPercent(int progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 100) {
            this.progress = 100;
        } else {
            this.progress = progress;
        }
        invalidateSelf();
    }

}
