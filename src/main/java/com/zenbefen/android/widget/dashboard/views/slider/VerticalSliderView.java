/*
 * A vertical slider built as a FrameLayout that holds a track image and a draggable HandleView.
 * Progress 0 sits at the bottom and max at the top, so a handle top of 0 means full progress.
 * Touches that start on the handle go to a ViewDragHelper, whose callback clamps the handle
 * between 0 and trackLength and turns each new top into progress. Other touches go to a
 * GestureDetector, where a tap slides the handle to the tapped point. updateTrackLevel mirrors the
 * handle position into the clipped progress layer of the track. trackLength is only known after
 * onSizeChanged, and onLayout re-applies the stored progress so a value set earlier takes effect.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.R;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.utils.UiUtil;

public class VerticalSliderView extends AbstractSliderView {

    /**
     * Maps a progress value to the last handle top that produced it, so setProgress puts the
     * handle back on the exact pixel it was dragged to instead of a recomputed one.
     */
    private final SparseIntArray offsetCache = new SparseIntArray();

    private int progress;
    private int max;

    private Drawable thumbDrawable;
    private LayerDrawable trackDrawable;
    private GradientDrawable progressDrawable;
    private GradientDrawable pathDrawable;

    /**
     * The handle's travel in pixels: the view height minus the handle's measured height, set in
     * onSizeChanged.
     */
    private int trackLength;
    private int viewHeight;

    /**
     * Kept so setColor can reset the stroke to the fill color when strokes are off.
     */
    private int handleFillColor;
    /**
     * 5 dp, used as the track's side margins, as the handle's padding and as the cap on shadow
     * blur.
     */
    private int handlePadding;

    private GestureDetectorCompat gestureDetector;

    private HandleView handleView;

    /**
     * Style values stored by applyTheme and read again by later setColor calls.
     */
    private int strokeWidth = 0;
    private int pathAlpha = 255;
    private boolean stripsStrictColor = false;
    private boolean strokeEnabled = false;

    public VerticalSliderView(Context context) {
        super(context);
        init();
    }

    public VerticalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * True from an ACTION_DOWN on the handle until UP or CANCEL; while it is set, touches go to
     * the drag helper and setProgress is ignored.
     */
    private boolean dragging;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to report the tap.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Centers the handle on the tap: a tap at y 120 with a 40 px handle gives top 100,
            // which is then clamped to the track.
            int top = (int) e.getY() - handleView.getHeight() / 2;
            top = dragCallback.clampViewPositionVertical(handleView, top, 0);
            // The handle animates there through computeScroll, and each animation frame updates
            // progress in onViewPositionChanged.
            dragHelper.smoothSlideViewTo(handleView, handleView.getLeft(), top);
            ViewCompat.postInvalidateOnAnimation(VerticalSliderView.this);
            if (listener != null) {
                listener.onProgressChanged(VerticalSliderView.this, progress);
                // The stop value is computed from the target top, because progress still holds its
                // value from before the animation.
                listener.onProgressStopped(VerticalSliderView.this, positionToProgress(top));
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private ViewDragHelper dragHelper;
    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Pins the handle to the horizontal center whatever sideways movement the drag has.
            return (getMeasuredWidth() - handleView.getWidth()) / 2;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Top 0 is the max end and trackLength is the zero end.
            if (top < 0) {
                top = 0;
            } else if (top > trackLength) {
                top = trackLength;
            }
            return top;
        }

        @Override
        public int getViewVerticalDragRange(View view) {
            // A nonzero vertical range lets the helper treat vertical movement as a drag.
            return viewHeight;
        }

        @Override
        public void onViewReleased(View capturedChild, float xvel, float yvel) {
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Runs for drag moves and for settle animation frames alike.
            progress = positionToProgress(top);
            notifyProgressChanged();
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the handle can be grabbed; the track holder is never captured.
            return child == handleView;
        }

        @Override
        public void onViewDragStateChanged(int state) {
        }
    };

    protected void notifyProgressChanged() {
        updateTrackLevel();
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    protected void updateTrackLevel() {
        // Before the first layout there is no height, and returning here also avoids dividing by a
        // zero trackLength.
        if (getHeight() == 0 || trackLength == 0) {
            return;
        }

        // ClipDrawable levels run from 0 to 10000: with trackLength 200 and handle top 50 the
        // level is 150 * 10000 / 200 = 7500, so the bottom 75% of the progress layer shows.
        int offset = (trackLength - handleView.getTop()) * 10000 / trackLength;
        trackDrawable.setLevel(offset);
    }

    protected void init() {
        progressDrawable = new GradientDrawable();
        pathDrawable = new GradientDrawable();

        // Clipping from the bottom makes the filled part grow upward as progress rises.
        Drawable clipProgress = new ClipDrawable(progressDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);

        // Layer 0 is the whole path and layer 1 is the clipped progress drawn over it.
        trackDrawable = new LayerDrawable(new Drawable[]{pathDrawable, clipProgress});
        Context context = getContext();
        int inset = (int) UiUtil.dpToPx(3, context);
        // Insets only the path layer by 3 dp on the left and right, so the progress fill is wider
        // than the path behind it.
        trackDrawable.setLayerInset(0, inset, 0, inset, 0);

        ImageView trackHolder = new ImageView(context);
        trackHolder.setImageDrawable(trackDrawable);

        int pathVMargins = (int) UiUtil.dpToPx(10, context);
        int pathHeight = (int) UiUtil.dpToPx(8, context);

        // The 8 dp value is the track's width; the track spans the full height minus the 10 dp
        // margins at top and bottom.
        LayoutParams lpTrack = new LayoutParams(pathHeight, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
        handlePadding = (int) UiUtil.dpToPx(5, context);
        lpTrack.topMargin = pathVMargins;
        lpTrack.bottomMargin = pathVMargins;
        lpTrack.leftMargin = handlePadding;
        lpTrack.rightMargin = handlePadding;

        addView(trackHolder, lpTrack);

        handleView = new HandleView(getContext());

        LayoutParams lpHandle = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpHandle.gravity = Gravity.CENTER_HORIZONTAL;
        addView(handleView, lpHandle);

        // mutate gives this view its own drawable state, so recoloring the strips does not reach
        // other users of the same resource.
        LayerDrawable handleDrawable = (LayerDrawable) ContextCompat.getDrawable(
                getContext(),
                R.drawable.vector_wdgt_vertical_slider_handle
        ).mutate();

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                new HandleBackgroundDrawable(),
                handleDrawable
        });
        // applyTheme and setColor find the handle background by this id.
        layerDrawable.setId(0, R.id.slider_handle_stroke);

        setThumbDrawable(layerDrawable);

        setFadingEdgeLength(0);
        setPadding(0, 0, 0, 0);
        // Children are not clipped to their bounds, so the handle's shadow can extend past them.
        setClipChildren(false);
        setClipToPadding(false);

        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

        // A sensitivity of 1 keeps the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, dragCallback);
    }

    @Override
    public void applyTheme(final AppTheme theme) {
        final SliderStyle styleProvider = theme.widget.slider;

        handleFillColor = theme.parseColor(styleProvider.getHandleFillColor());
        final int color = theme.parseColor(styleProvider.getHandleShadowColor(), styleProvider.getHandleShadowAlpha());
        final Context context = getContext();
        final int handleCornerRadius = (int) UiUtil.dpToPx(styleProvider.getHandleCornerRadius(), context);
        final int progressCornerRadius = (int) UiUtil.dpToPx(styleProvider.getProgressCornerRadius(), context);
        final int pathCornerRadius = (int) UiUtil.dpToPx(styleProvider.getPathCornerRadius(), context);
        int shadowBlur = (int) UiUtil.dpToPx(styleProvider.getHandleShadowBlur(), context);

        // The thumb is the two-layer drawable built in init.
        LayerDrawable layerDrawable = (LayerDrawable) getThumbDrawable();
        final HandleBackgroundDrawable backgroundDrawable = (HandleBackgroundDrawable) layerDrawable.findDrawableByLayerId(R.id.slider_handle_stroke);

        progressDrawable.setCornerRadius(progressCornerRadius);
        pathDrawable.setCornerRadius(pathCornerRadius);

        backgroundDrawable.setColor(handleFillColor);
        backgroundDrawable.setCornersRadiusPercent(handleCornerRadius);

        // Applies the shadow through layoutHandle, which also sets the handle padding.
        layoutHandle(color, shadowBlur);

        strokeWidth = styleProvider.getHandleStrokeWidth();
        strokeEnabled = styleProvider.getHandleStrokeColor() == SliderStyle.NON_COLOR;
        if (strokeEnabled) {
            int handleStrokeColor = theme.parseColor(styleProvider.getHandleStrokeColor());
            backgroundDrawable.setStroke((int) UiUtil.dpToPx(strokeWidth, context), handleStrokeColor);
        } else {
            backgroundDrawable.setStroke(0, handleFillColor);
        }

        // The style gives alpha as a fraction; e.g. 0.4 becomes 102.
        pathAlpha = (int) (styleProvider.getPathAlpha() * 255);
        stripsStrictColor = styleProvider.isStripsStrictColor();
        // With strict strips the strip color is fixed here, and setColor leaves the strips alone.
        if (stripsStrictColor) {
            int lineColor = theme.parseColor(styleProvider.getStripsColor());
            setStripsColor(lineColor);
        }
    }

    private void setStripsColor(int color) {
        LayerDrawable layerDrawable = (LayerDrawable) getThumbDrawable();
        // Layer 1 is the handle vector resource. The strip group and its three strips are looked
        // up by id and cast, so the resource must hold those layers as GradientDrawables.
        layerDrawable = (LayerDrawable) layerDrawable.getDrawable(1);
        layerDrawable = (LayerDrawable) layerDrawable.findDrawableByLayerId(R.id.slider_handle_strips);
        final GradientDrawable stripeDrawable1 = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.slider_handle_strip1);
        final GradientDrawable stripeDrawable2 = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.slider_handle_strip2);
        final GradientDrawable stripeDrawable3 = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.slider_handle_strip3);

        stripeDrawable1.setColor(color);
        stripeDrawable2.setColor(color);
        stripeDrawable3.setColor(color);
    }

    private void layoutHandle(int handleShadowColor, int handleShadowBlur) {
        // The blur is capped at the padding; e.g. a blur of 8 px with 5 px padding becomes 5.
        if (handleShadowBlur > handlePadding) {
            handleShadowBlur = handlePadding;
        }
        handleView.setPadding(handlePadding, handlePadding, handlePadding, handlePadding);
        handleView.setShadow(handleShadowColor, handleShadowBlur);

        // Inside a LinearLayout, a negative top margin pulls the slider up by handlePadding.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).setMargins(0, -handlePadding, 0, 0);
        }
    }

    @Override
    public void setColor(int color) {
        LayerDrawable layerDrawable = (LayerDrawable) getThumbDrawable();
        final HandleBackgroundDrawable backgroundDrawable = (HandleBackgroundDrawable) layerDrawable.findDrawableByLayerId(R.id.slider_handle_stroke);
        if (strokeEnabled) {
            backgroundDrawable.setStroke((int) UiUtil.dpToPx(strokeWidth, getContext()), color);
        } else {
            backgroundDrawable.setStroke(0, handleFillColor);
        }
        if (!stripsStrictColor) {
            setStripsColor(color);
        }
        // The path and the progress get the same color, but only the path gets the reduced alpha.
        setPathColor(color, pathAlpha);
    }

    private void setPathColor(final int color, int pathAlpha) {
        progressDrawable.setColor(color);
        pathDrawable.setColor(color);
        pathDrawable.setAlpha(pathAlpha);
    }

    public int getMax() {
        return max;
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        // updateTrackLevel reads the handle's top, not max, so the handle only moves on the next
        // setProgress or layout.
        updateTrackLevel();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        if (!dragging) {  // updates are ignored while the user drags the handle
            this.progress = progress;
            // Uses the cached pixel for this progress when a drag produced it.
            int position = progressToPosition(progress);
            // offsetTopAndBottom shifts by a delta, so the target top is turned into a distance
            // from the current top.
            int delta = dragCallback.clampViewPositionVertical(handleView, position, 0) - handleView.getTop();
            handleView.offsetTopAndBottom(delta);
            // Re-centers the handle horizontally after the move.
            handleView.setLeft((getMeasuredWidth() - handleView.getWidth()) / 2);
            updateTrackLevel();
        }
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
        handleView.setThumbDrawable(thumbDrawable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isEnabled()) {
            int action = ev.getAction();
            // UP and CANCEL end any drag in the helper and are not intercepted.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                dragHelper.cancel();
            } else {
                // Every other event is intercepted, so children never receive touches and all of
                // them reach onTouchEvent.
                dragHelper.shouldInterceptTouchEvent(ev);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        // E.g. a 300 px view with a 40 px handle gives a trackLength of 260.
        trackLength = viewHeight - handleView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies progress so the handle lands in the right place once sizes are known.
        setProgress(progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isTouchOnHandle(event)) {
                        // Stops parents, such as a scrolling container, from taking the gesture
                        // during the drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        dragging = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        dragging = false;
                        if (listener != null) {
                            // Reports the value the drag ended on.
                            listener.onProgressStopped(this, progress);
                        }
                    }
                    break;
            }

            if (dragging) {
                try {
                    // If the helper throws this exception, the event falls through and is reported
                    // as unhandled.
                    dragHelper.processTouchEvent(event);
                    return true;
                } catch (ArrayIndexOutOfBoundsException ignore) {
                }
            } else {
                // Touches off the handle go to the detector, which only acts on taps.
                return gestureDetector.onTouchEvent(event);
            }
        }
        return false;
    }

    @Override
    public void computeScroll() {
        // Drives each frame of the smoothSlideViewTo animation that a tap starts.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private int progressToPosition(int progress) {
        // -1 marks a missing cache entry.
        int offset = offsetCache.get(progress, -1);
        if (offset == -1) {
            // A max of 0, or progress at max, puts the handle at the top.
            if (progress == max || max == 0) {
                offset = 0;
            } else {
                // With max 100, progress 25 and trackLength 200: 75 * 200 / 100 = 150 px from the
                // top.
                offset = (max - progress) * trackLength / max;
            }
        }
        return offset;
    }

    private int positionToProgress(int position) {
        // Using max + 1 gives every value an equal share of pixels and lets the top reach max.
        // With trackLength 200 and max 100, position 150 gives 50 * 101 / 200 = 25, and position 0
        // gives 101, which is capped to 100.
        int progress = Math.min((trackLength - position) * (max + 1) / trackLength, max);
        // Records this pixel so progressToPosition can return it exactly.
        offsetCache.put(progress, position);
        return progress;
    }

    private boolean isTouchOnHandle(MotionEvent ev) {
        int maxY = handleView.getTop() + handleView.getMeasuredHeight();
        int minY = handleView.getTop();
        int y = (int) ev.getY();
        // The bounds are strict, so a touch on the handle's exact top or bottom edge does not
        // count.
        return y > minY && y < maxY;
    }
}
