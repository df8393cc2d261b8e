/*
 * Draws a round indicator lamp: an outlined circle, a filled circle in the current colour and
 * alpha, and, while alpha is above zero, a white quarter-arc highlight on its upper left. onLayout
 * computes the centre, radius and highlight bounds, and onDraw only reads them. setColor and
 * setAlpha share the fill paint, while setStyle takes the stroke colour from the theme and resets
 * both stroke widths.
 */
package com.zenbefen.android.widget.dashboard.views.led;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.LedStyle;
import com.zenbefen.android.utils.UiUtil;

public class LEDStateView extends View {

    private int strokeWidth;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();

    private int color;
    private int alpha;

    private float centerX;
    private float centerY;
    private float radius;

    public LEDStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(21)
    public LEDStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public LEDStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LEDStateView(Context context) {
        super(context);

        init();
    }

    private void init() {
        strokeWidth = (int) UiUtil.dpToPx(1, getContext());

        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setStyle(Paint.Style.FILL);

        highlightPaint.setColor(Color.WHITE);
        // Forty percent of 255 in integer arithmetic, which is 102.
        highlightPaint.setAlpha(255 * 40 / 100);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setStrokeJoin(Paint.Join.ROUND);
        highlightPaint.setStrokeWidth(strokeWidth);
        highlightPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Nothing is drawn until the view has a non-empty size, because the geometry fields are
        // set only in onLayout.
        if (viewWidth <= 0 || viewHeight <= 0) return;

        canvas.drawCircle(centerX, centerY, radius, strokePaint);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        if (alpha > 0) {
            // Angles run clockwise from three o'clock, so starting at 180 with a 90 sweep spans
            // from the left point to the top point.
            canvas.drawArc(arcRect, 180, 90, false, highlightPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int viewWidth = right - left;
            int viewHeight = bottom - top;
            centerX = viewWidth / 2f;
            centerY = viewHeight / 2f;
            // The circle takes a third of the shorter side minus the stroke: a 90x60 view with
            // stroke 2 gives radius 18, and the highlight arc sits two strokes inside at 14.
            radius = (float) Math.min(viewWidth, viewHeight) / 3f - strokeWidth;
            float arcRadius = radius - strokeWidth * 2;
            arcRect.left = centerX - arcRadius;
            arcRect.right = centerX + arcRadius;
            arcRect.top = centerY - arcRadius;
            arcRect.bottom = centerY + arcRadius;
        }
    }

    public void setAlpha(int alpha) {
        if (this.alpha == alpha) return;
        this.alpha = alpha;
        // Colour is set before alpha because Paint.setColor also replaces the alpha with the
        // colour's own; setColor below repeats this pair for the same reason.
        fillPaint.setColor(color);
        fillPaint.setAlpha(alpha);
        invalidate();
    }

    public void setColor(int color) {
        if (this.color == color) return;
        this.color = color;
        fillPaint.setColor(color);
        fillPaint.setAlpha(alpha);
        invalidate();
    }

    public void setStyle(AppTheme theme) {
        LedStyle ledStyle = theme.widget.led;

        strokeWidth = (int) UiUtil.dpToPx(1, getContext());
        strokePaint.setStrokeWidth(strokeWidth);

        int strokeColor = theme.parseColor(ledStyle.getStrokeColor());
        strokePaint.setColor(strokeColor);

        highlightPaint.setStrokeWidth(strokeWidth);

        invalidate();
    }

}
