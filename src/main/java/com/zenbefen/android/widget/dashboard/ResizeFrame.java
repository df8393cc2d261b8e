/*
 * Draws the resize outline around a selected widget: a transparent rectangle with a stroked border
 * and four round handles centred on its edges. setResizeSupport shows only the handles for the
 * supported directions. The get*HandleRect methods report each handle's touch area in the parent's
 * coordinates, so a resize controller can hit-test raw touch points. applyTheme recolours the
 * border and handles, and onLayout shifts each handle half its size outward so that it straddles
 * the border.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.enums.ResizeSupport;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.utils.UiUtil;

class ResizeFrame extends FrameLayout {

    /**
     * The handles are children of the frame, placed by gravity; onLayout translates them outward,
     * and they stay drawable only because clipping is turned off in initFrame.
     */
    private ImageView leftHandle;
    private ImageView topHandle;
    private ImageView rightHandle;
    private ImageView bottomHandle;

    private GradientDrawable frameDrawable;

    /**
     * Shared output rectangle: every handle-rect getter overwrites and returns this same instance,
     * so a caller must read one result before asking for the next.
     */
    private Rect handleRect = new Rect();
    /**
     * Extra touch margin around each handle, set to 16dp in initFrame, so hits slightly outside
     * the drawn circle still count.
     */
    private int handlePadding = 0;

    public ResizeFrame(Context context) {
        super(context);
        initFrame(context);
    }

    private ImageView createHandle(Context context, int gravity) {
        ImageView handle = new ImageView(context);

        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        int size = (int) UiUtil.dpToPx(24, context);
        circleDrawable.setSize(size, size);
        circleDrawable.setColor(0xFFFFFFFF);

        handle.setImageDrawable(circleDrawable);
        handle.setImageResource(AppResources.DrawableIds.bg_white_circle);

        LayoutParams lp = generateDefaultLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;

        addView(handle, lp);

        return handle;
    }

    private void initFrame(Context context) {
        //create container
        setClipChildren(false);
        setClipToPadding(false);
        setPadding(0, 0, 0, 0);

        // Handle circles are 24dp, so with the 16dp margin the touch area is about 56dp across.
        handlePadding = (int) UiUtil.dpToPx(16, context);

        //create frame draw
        frameDrawable = new GradientDrawable();
        frameDrawable.setShape(GradientDrawable.RECTANGLE);
        frameDrawable.setStroke((int) UiUtil.dpToPx(2, context), 0xFFFFFFFF);
        // Transparent fill, so only the 2dp stroke is visible over the widget.
        frameDrawable.setColor(0x00000000);
        // setBackground exists only from API 16, so older devices use the deprecated call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            setBackgroundDrawable(frameDrawable);
        } else {
            setBackground(frameDrawable);
        }

        //create handles
        topHandle = createHandle(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        leftHandle = createHandle(context, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightHandle = createHandle(context, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        bottomHandle = createHandle(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private void updateHandleRect(View view) {
        // A hidden handle yields an empty rect, and Rect.contains is false for an empty rect, so
        // hidden handles can never be hit.
        if (view.getVisibility() == View.INVISIBLE) {
            handleRect.set(0, 0, 0, 0);
        } else {
            // Built from the frame's layout position plus its translation, then the handle's
            // layout bounds inside the frame, widened by handlePadding on every side.
            handleRect.left = getLeft() + (int) getTranslationX() + view.getLeft() - handlePadding;
            handleRect.right = getLeft() + (int) getTranslationX() + view.getRight() + handlePadding;
            handleRect.top = getTop() + (int) getTranslationY() + view.getTop() - handlePadding;
            handleRect.bottom = getTop() + (int) getTranslationY() + view.getBottom() + handlePadding;
        }
    }

    public Rect getLeftHandleRect() {
        updateHandleRect(leftHandle);
        return handleRect;
    }

    public Rect getRightHandleRect() {
        updateHandleRect(rightHandle);
        return handleRect;
    }

    public Rect getTopHandleRect() {
        updateHandleRect(topHandle);
        return handleRect;
    }

    public Rect getBottomHandleRect() {
        updateHandleRect(bottomHandle);
        return handleRect;
    }

    public void setResizeSupport(ResizeSupport resizeSupport) {
        // Handles are made INVISIBLE rather than GONE, which is the visibility updateHandleRect
        // checks. A null argument makes the enum switch throw NullPointerException.
        switch (resizeSupport) {
            case BOTH:
                topHandle.setVisibility(View.VISIBLE);
                bottomHandle.setVisibility(View.VISIBLE);
                leftHandle.setVisibility(View.VISIBLE);
                rightHandle.setVisibility(View.VISIBLE);
                break;
            case HORIZONTAL:
                topHandle.setVisibility(View.INVISIBLE);
                bottomHandle.setVisibility(View.INVISIBLE);
                leftHandle.setVisibility(View.VISIBLE);
                rightHandle.setVisibility(View.VISIBLE);
                break;
            case VERTICAL:
                topHandle.setVisibility(View.VISIBLE);
                bottomHandle.setVisibility(View.VISIBLE);
                leftHandle.setVisibility(View.INVISIBLE);
                rightHandle.setVisibility(View.INVISIBLE);
                break;
            case NONE:
                topHandle.setVisibility(View.INVISIBLE);
                bottomHandle.setVisibility(View.INVISIBLE);
                leftHandle.setVisibility(View.INVISIBLE);
                rightHandle.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void applyTheme(AppTheme appTheme) {
        Context context = getContext();
        WidgetBaseStyle widgetTheme = appTheme.widget;

        // Handles get the frame colour without alpha; the border uses the same colour combined
        // with the theme's frame alpha.
        int handleColor = appTheme.parseColor(widgetTheme.getResizeFrameColor());
        int frameColor = appTheme.parseColor(widgetTheme.getResizeFrameColor(), widgetTheme.getResizeFrameAlpha());
        frameDrawable.setStroke((int) UiUtil.dpToPx(2, context), frameColor);
        frameDrawable.setCornerRadius(UiUtil.dpToPx(widgetTheme.getCornerRadius(), context));

        // SRC_IN replaces the handle image's colour while keeping its circular shape.
        topHandle.setColorFilter(handleColor, PorterDuff.Mode.SRC_IN);
        leftHandle.setColorFilter(handleColor, PorterDuff.Mode.SRC_IN);
        rightHandle.setColorFilter(handleColor, PorterDuff.Mode.SRC_IN);
        bottomHandle.setColorFilter(handleColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Offsets are set only when the bounds change, from the measured size; for a 48 px handle,
        // the top handle moves up by 24 px, so its centre sits on the border.
        if (changed) {
            topHandle.setTranslationY(-topHandle.getMeasuredHeight() / 2);
            bottomHandle.setTranslationY(bottomHandle.getMeasuredHeight() / 2);
            leftHandle.setTranslationX(-leftHandle.getMeasuredWidth() / 2);
            rightHandle.setTranslationX(rightHandle.getMeasuredWidth() / 2);
        }
    }


}
