/*
 * Horizontal slider made of a clipped two-layer track image and a draggable handle child. A press
 * on the handle starts a ViewDragHelper drag, whose position callback turns the handle's left edge
 * into progress and redraws the track level. Taps elsewhere go to a gesture detector that slides
 * the handle toward the tap, and computeScroll drives that animation frame by frame. setProgress
 * maps progress back to a pixel position, preferring positions recorded during dragging, and it
 * does nothing while a drag is in progress. Theme and colour calls restyle the drawables built in
 * initView, so initView must run before them.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.SliderStyle;
import com.zenbefen.android.utils.UiUtil;

public class HorizontalSliderView extends AbstractSliderView {

    /**
     * Path layer plus a ClipDrawable of the progress layer; its level sets how much of the
     * progress fill shows from the left.
     */
    private LayerDrawable trackDrawable;
    private GradientDrawable progressDrawable, pathDrawable;
    private GestureDetectorCompat gestureDetector;
    private ViewDragHelper dragHelper;

    private int trackWidth;
    /**
     * Rightmost left edge the handle may take: view width minus handle width, set in
     * onSizeChanged.
     */
    private int maxHandleX;
    private int handlePadding;
    private Drawable thumbDrawable;
    private HandleView handleView;
    private boolean isDragging;

    private int handleStrokeWidth = 0;

    private int handleFillColor;
    private int pathAlpha = 255;
    private boolean stripsStrictColor = false;
    private boolean hasStrokeColor = false;

    private int max;
    private int progress;
    /**
     * Maps each progress value to the last pixel position that produced it, so re-applying
     * progress after layout puts the handle back exactly where the finger left it rather than at a
     * rounded position.
     */
    private final SparseIntArray progressByPosition = new SparseIntArray();

    /**
     * Drag rules for the handle. Its horizontal clamp is also reused by tap handling and
     * setProgress.
     */
    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return (child == handleView);
        }

        // A non-zero range lets the helper treat horizontal movement as a drag.
        @Override
        public int getViewHorizontalDragRange(View view) {
            return trackWidth;
        }

        // Keeps the left edge within 0..maxHandleX so the handle never leaves the track.
        @Override
        public int clampViewPositionHorizontal(View view, int left, int dx) {
            if (left < 0) {
                left = 0;
            } else if (left > maxHandleX) {
                left = maxHandleX;
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int left, int dx) {
            // Top minus delta is the child's current top, so vertical movement is cancelled.
            return left - dx;
        }

        @Override
        public void onViewDragStateChanged(int state) {
        }

        @Override
        public void onViewPositionChanged(View capturedChild, int left, int top, int dx, int dy) {
            progress = progressFromPosition(left);
            notifyProgressChanged();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }
    };

    public HorizontalSliderView(Context context) {
        super(context);
        initView();
    }

    public HorizontalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalSliderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Converts a left edge to progress and records that pixel for positionForProgress.
     */
    private int progressFromPosition(int positionX) {
        // Multiplying by max+1 spreads the values evenly, e.g. max 10 and maxHandleX 200: x 100
        // gives 5, and x 200 gives 11, which is then capped to 10.
        int progress = (max + 1) * positionX / maxHandleX;
        progress = Math.min(progress, max);
        progressByPosition.put(progress, positionX);
        return progress;
    }

    /**
     * Pads the handle by handlePadding on each side and passes the shadow size to it. In a
     * LinearLayout parent it also pulls this view up by the same amount with a negative top
     * margin.
     */
    private void layoutHandle(int maxWidth, int maxHeight) {
        int strokeWidth = handlePadding;
        int handleHeight = (maxHeight > strokeWidth) ? strokeWidth : maxHeight;

        handleView.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        handleView.setShadow(maxWidth, handleHeight);

        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).setMargins(0, -handlePadding, 0, 0);
        }
    }

    /**
     * Compares screen coordinates on both sides, so the check does not depend on this view's
     * offset; only the horizontal span is tested.
     */
    private boolean isTouchOnHandle(MotionEvent event) {
        int[] location = new int[2];
        handleView.getLocationOnScreen(location);

        int handleLeft = location[0];
        int handleRight = handleLeft + handleView.getMeasuredWidth();

        int touchX = (int) event.getRawX();

        return (touchX > handleLeft && touchX < handleRight);
    }

    /**
     * Prefers the cached pixel for this progress. Otherwise max maps to the far right and other
     * values scale by max+1 to match progressFromPosition, e.g. max 10, maxHandleX 200, progress 5
     * gives 90.
     */
    private int positionForProgress(int progress) {
        int position = progressByPosition.get(progress, -1);

        if (position == -1) {
            if (progress == max) {
                position = maxHandleX;
            } else {
                position = (max == -1) ? 0 : (maxHandleX * progress / (max + 1));
            }
        }

        return position;
    }

    /**
     * The progress fill and the path share one colour; only the path gets the extra alpha.
     */
    private void setProgressColor(int alphaColor, int shadowAlpha) {
        progressDrawable.setColor(alphaColor);

        pathDrawable.setColor(alphaColor);
        pathDrawable.setAlpha(shadowAlpha);
    }

    /**
     * Walks the thumb's layer tree: layer 1 is the mutated handle drawable, which holds the strips
     * layer containing three strip shapes. Each cast requires that exact structure.
     */
    private void setStripsColor(int color) {
        Drawable thumbDrawable = getThumbDrawable();
        LayerDrawable handleLayerDrawable = (LayerDrawable) thumbDrawable;
        LayerDrawable selectedLayerDrawable = (LayerDrawable) handleLayerDrawable.getDrawable(1);
        Drawable drawable = selectedLayerDrawable.findDrawableByLayerId(AppResources.ViewIds.slider_handle_strips);
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        GradientDrawable strip1 = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.ViewIds.slider_handle_strip1);
        GradientDrawable strip2 = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.ViewIds.slider_handle_strip2);
        GradientDrawable strip3 = (GradientDrawable) layerDrawable.findDrawableByLayerId(AppResources.ViewIds.slider_handle_strip3);

        strip1.setColor(color);
        strip2.setColor(color);
        strip3.setColor(color);
    }

    protected void initView() {
        // Create Drawables
        progressDrawable = new GradientDrawable();
        pathDrawable = new GradientDrawable();

        // Clipped from the left horizontally, so level 0 hides the fill and level 10000 shows all
        // of it.
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        trackDrawable = new LayerDrawable(new Drawable[]{pathDrawable, clipDrawable});

        Context context = getContext();
        int inset = (int) UiUtil.dpToPx(3f, context);
        // Insets only the path layer by 3dp top and bottom, so the path is thinner than the 8dp
        // progress fill.
        trackDrawable.setLayerInset(0, 0, inset, 0, inset);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(trackDrawable);

        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(AppResources.DimenRes.control_padding);
        imageView.setPadding(padding, 0, padding, 0);

        int trackHeight = (int) UiUtil.dpToPx(8f, context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, trackHeight, Gravity.CENTER_VERTICAL);
        handlePadding = (int) UiUtil.dpToPx(5f, context);
        // Track margins match handlePadding so the track lines up with the handle's padded edges.
        lp.leftMargin = handlePadding;
        lp.rightMargin = handlePadding;
        addView(imageView, lp);

        // Create handle view
        handleView = new HandleView(getContext());
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(handleView, lp);

        // Create handle drawable
        Drawable handleCompatDrawable = android.support.v4.content.ContextCompat.getDrawable(getContext(), AppResources.DrawableIds.vector_wdgt_slider_handle);
        // mutate gives this view its own drawable state, so recolouring strips does not change
        // other handles that load the same resource.
        handleCompatDrawable = (LayerDrawable) handleCompatDrawable.mutate();

        // Layer 0 is the resizable background that carries the stroke and fill, tagged with an id
        // so applyTheme and setColor can find it.
        LayerDrawable handleDrawable = new LayerDrawable(new Drawable[]{new HandleBackgroundDrawable(), handleCompatDrawable});
        handleDrawable.setId(0, AppResources.ViewIds.slider_handle_stroke);
        setThumbDrawable(handleDrawable);

        setFadingEdgeLength(0);
        setPadding(0, 0, 0, 0);
        // Children may draw outside bounds, which keeps handle padding and shadow visible.
        setClipChildren(false);
        setClipToPadding(false);

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed to receive the later tap callback.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int x = ((int) e.getX());
                // Centres the handle on the tap point before clamping.
                x -= handleView.getMeasuredWidth() / 2;
                int left = dragCallback.clampViewPositionHorizontal(handleView, x, 0);
                // Starts a settle animation that computeScroll advances.
                dragHelper.smoothSlideViewTo(handleView, left, handleView.getTop());

                ViewCompat.postInvalidateOnAnimation(HorizontalSliderView.this);

                if (listener != null) {
                    // Reports the progress from before the slide first, then the progress of the
                    // target position as the stop value.
                    listener.onProgressChanged(HorizontalSliderView.this, progress);
                    listener.onProgressStopped(HorizontalSliderView.this, progressFromPosition(left));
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
        });

        // Sensitivity 1 is the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, dragCallback);
    }

    @Override
    public void applyTheme(AppTheme appTheme) {
        SliderStyle sliderStyle = appTheme.widget.slider;
        handleFillColor = appTheme.parseColor(sliderStyle.getHandleFillColor());
        int progressColorAlpha = appTheme.parseColor(sliderStyle.getHandleShadowColor(),
                sliderStyle.getHandleShadowAlpha());
        Context context = getContext();
        int handleRadius = (int) UiUtil.dpToPx(sliderStyle.getHandleCornerRadius(), context);
        int progressRadius = (int) UiUtil.dpToPx(sliderStyle.getProgressCornerRadius(), context);
        int pathRadius = (int) UiUtil.dpToPx(sliderStyle.getPathCornerRadius(), context);
        int shadowAlpha = (int) UiUtil.dpToPx(sliderStyle.getHandleShadowBlur(), context);

        Drawable handleDrawable = getThumbDrawable();
        LayerDrawable handleLayerDrawable = (LayerDrawable) handleDrawable;
        HandleBackgroundDrawable handleStrokeDrawable = (HandleBackgroundDrawable) handleLayerDrawable.findDrawableByLayerId(AppResources.ViewIds.slider_handle_stroke);

        progressDrawable.setCornerRadius(progressRadius);
        pathDrawable.setCornerRadius(pathRadius);
        handleStrokeDrawable.setColor(handleFillColor);
        handleStrokeDrawable.setCornersRadiusPercent(handleRadius);

        layoutHandle(progressColorAlpha, shadowAlpha);

        handleStrokeWidth = sliderStyle.getHandleStrokeWidth();
        hasStrokeColor = (sliderStyle.getHandleStrokeColor() == SliderStyle.NON_COLOR);
        if (hasStrokeColor) {
            handleStrokeDrawable.setStroke((int) UiUtil.dpToPx(handleStrokeWidth, context), appTheme.parseColor(sliderStyle.getHandleStrokeColor()));
        } else {
            handleStrokeDrawable.setStroke(0, handleFillColor);
        }

        // Path alpha comes as a fraction, e.g. 0.4 becomes 102.
        pathAlpha = (int) (sliderStyle.getPathAlpha() * 255);

        stripsStrictColor = sliderStyle.isStripsStrictColor();
        // Strict strips take the theme colour here, and setColor then leaves them alone.
        if (stripsStrictColor) {
            setStripsColor(appTheme.parseColor(sliderStyle.getStripsColor()));
        }
    }

    /**
     * Sets the track clip level from the handle centre, e.g. width 400, handle left 90, padding
     * 10, handle width 40: the centre is 120, giving level 3000, so 30 percent of the fill shows.
     * It skips work before the view has a width, which would otherwise divide by zero.
     */
    protected void updateProgressLevel() {
        if (getWidth() == 0) {
            return;
        }

        int center = handleView.getLeft() + handlePadding;
        center += handleView.getWidth() / 2;

        int level = 10000 * center / getWidth();

        trackDrawable.setLevel(level);
    }

    protected void notifyProgressChanged() {
        updateProgressLevel();
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;

        if (isEnabled()) {
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                dragHelper.cancel();
            } else {
                dragHelper.shouldInterceptTouchEvent(event);
                intercept = true;
            }
        }

        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        setProgress(progress);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        trackWidth = w;
        // Uses the handle's measured width, so the handle must already be measured when the size
        // changes.
        maxHandleX = trackWidth - handleView.getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dispatched = false;

        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isTouchOnHandle(event)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        isDragging = true;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        if (listener != null) {
                            listener.onProgressStopped(this, progress);
                        }
                        getParent().requestDisallowInterceptTouchEvent(false);

                        isDragging = false;
                    }
                    break;
            }

            if (isDragging) {
                try {
                    dragHelper.processTouchEvent(event);
                    dispatched = true;
                } catch (ArrayIndexOutOfBoundsException ignore) {
                }
            } else {
                dispatched = gestureDetector.onTouchEvent(event);
            }
        }

        return dispatched;
    }

    @Override
    public void setColor(int color) {
        Drawable handleDrawable = getThumbDrawable();
        LayerDrawable handleLayerDrawable = (LayerDrawable) handleDrawable;
        HandleBackgroundDrawable handleStrokeDrawable = (HandleBackgroundDrawable) handleLayerDrawable.findDrawableByLayerId(AppResources.ViewIds.slider_handle_stroke);

        if (hasStrokeColor) {
            handleStrokeDrawable.setStroke((int) UiUtil.dpToPx(handleStrokeWidth, getContext()), color);
        } else {
            handleStrokeDrawable.setStroke(0, handleFillColor);
        }

        if (!stripsStrictColor) {
            setStripsColor(color);
        }

        setProgressColor(color, pathAlpha);
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        updateProgressLevel();
    }

    @Override
    public void setProgress(int progress) {
        if (isDragging) {
            return;
        }

        this.progress = progress;
        int position = positionForProgress(progress);
        position = dragCallback.clampViewPositionHorizontal(handleView, position, 0);
        // Turns the target left edge into a delta, because offsetLeftAndRight moves the view by an
        // amount rather than to a position.
        position -= handleView.getLeft();
        handleView.offsetLeftAndRight(position);

        updateProgressLevel();
    }

    /**
     * Keeps a reference for the layer lookups and hands the drawable to the handle for drawing.
     */
    public void setThumbDrawable(Drawable thumb) {
        thumbDrawable = thumb;
        handleView.setThumbDrawable(thumb);
    }

}
