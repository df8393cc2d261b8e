package com.zenbefen.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame whose children appear with rounded corners: after the children are drawn, everything
 * outside a rounded window is painted in the parent's background colour. This also works over
 * surface-backed children such as video and map views, which cannot be clipped.
 */
public class RoundedFrameLayout extends FrameLayout {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path framePath = new Path();
    private final RectF windowRect = new RectF();

    private int cornerRadius;

    public RoundedFrameLayout(Context context) {
        super(context);
        init();
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        framePaint.setStyle(Paint.Style.FILL);
        // Runs from every constructor, before a subclass's field initializers, so overrides must
        // not rely on their own initialized fields.
        setupChildViews();
    }

    /**
     * Adds the children created in code; runs from the constructor.
     */
    protected void setupChildViews() {
        addVideoView();
    }

    /**
     * Hook for subclasses that host a video view created in code.
     */
    protected void addVideoView() {
    }

    /**
     * Distance of the rounded window from the left and right edges, in pixels.
     */
    protected int getHorizontalClipPadding() {
        // One pixel by default, so a thin frame is painted even when the radius is zero.
        return 1;
    }

    /**
     * Distance of the rounded window from the top and bottom edges, in pixels.
     */
    protected int getVerticalClipPadding() {
        return 1;
    }

    /**
     * Recomputes the clip paddings; called when the size changes.
     */
    protected void updateClipPadding() {
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setParentBackgroundColor(int color) {
        // This must match what lies behind the view, because the frame is painted over the
        // children instead of clipping them.
        framePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Subclasses recompute their paddings here, before the next dispatchDraw reads them.
        updateClipPadding();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the frame covers their corners.
        super.dispatchDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int horizontalPadding = getHorizontalClipPadding();
        int verticalPadding = getVerticalClipPadding();

        // The frame is the whole view minus the rounded window; even-odd filling leaves the
        // window itself unpainted.
        framePath.reset();
        framePath.setFillType(Path.FillType.EVEN_ODD);
        framePath.addRect(0, 0, width, height, Path.Direction.CW);
        // For example, a 100 by 60 view with padding 1 gives a window from (1, 1) to (99, 59).
        windowRect.set(horizontalPadding, verticalPadding, width - horizontalPadding, height - verticalPadding);
        framePath.addRoundRect(windowRect, cornerRadius, cornerRadius, Path.Direction.CW);

        canvas.drawPath(framePath, framePaint);
    }
}
