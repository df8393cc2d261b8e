/*
 * Horizontal on/off switch drawn as a background with a thumb ImageView, where the thumb's
 * selected state is the checked value. Checked puts the thumb at the left edge (translation 0),
 * and unchecked puts it at the right end. Taps and drags reach a gesture detector through
 * onTouchEvent. Dragging moves the thumb directly, flips the state once the thumb crosses half its
 * own width, and schedules a delayed snap animation. setChecked jumps the thumb by posting a
 * positioning runnable, while toggle and taps animate it over 300 ms.
 */
package com.zenbefen.android.widget.switcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.utils.UiUtil;

public final class SwitchButton extends LinearLayout implements Checkable {

    /**
     * Single listener told of state changes by applyChecked and setChecked; toggle does not call
     * it.
     */
    private OnCheckedChangeListener checkedListener;

    private ImageView thumb;

    /**
     * Handler bound to the looper of the thread that runs the constructor; the gesture detector
     * and the delayed snap from onScroll both use it.
     */
    private Handler handler;

    private GestureDetectorCompat gestureDetector;

    //---------------------------
    //--- constructors
    //---------------------------

    public SwitchButton(final Context context) {
        super(context);
        initView();
    }

    public SwitchButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwitchButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    //---------------------------------
    //--- initialization
    //--------------------------------

    protected void initView() {
        //horizontal orientation
        setOrientation(LinearLayout.HORIZONTAL);

        //set background item
        setBackgroundResource(AppResources.DrawableIds.bg_switch);

        final Resources res = getResources();
        setMinimumHeight(res.getDimensionPixelSize(AppResources.DimenRes.switch_height));
        setMinimumWidth(res.getDimensionPixelSize(AppResources.DimenRes.switch_width));

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(AppResources.DrawableIds.bg_switch_thumb);
        // Starts selected, so a new switch reports checked with the thumb at translation 0.
        imageView.setSelected(true);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(imageView, params);

        this.thumb = imageView;

        handler = new Handler();
        this.gestureDetector = new GestureDetectorCompat(getContext(), gestureListener, handler);
    }

    //---------------------------
    //--- internal
    //---------------------------

    protected void applyChecked(boolean checked) {
        // Sets the state without moving the thumb, then notifies the listener with the value read
        // back; callers animate or drag the thumb themselves.
        thumb.setSelected(checked);
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this, thumb.isSelected());
        }
    }

    /**
     * Animates toward the end position for the current state; measured widths give the right end,
     * e.g. a 100 px switch with a 40 px thumb slides to 60.
     */
    protected void animateThumb() {
        if (thumb.isSelected()) {
            ViewCompat.animate(thumb).translationX(0f).setDuration(300).start();
        } else {
            ViewCompat.animate(thumb).translationX(getMeasuredWidth() - thumb.getMeasuredWidth()).setDuration(300).start();
        }
    }

    @Override
    public boolean isChecked() {
        return thumb.isSelected();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending positioning and snap runnables so they do not run after the view leaves
        // the window.
        removeCallbacks(positionRunnable);
        removeCallbacks(animateRunnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, touches are not intercepted here and onTouchEvent also returns false, so
        // the switch ignores input.
        if (!isEnabled()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //correct thumb height
        if (this.thumb.getMeasuredHeight() != getMeasuredHeight()) {
            // Stretches the thumb to the switch's full measured height; the layout request applies
            // the new height in another measure pass.
            this.thumb.getLayoutParams().height = getMeasuredHeight();
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps a scrolling parent from taking the gesture while the thumb is dragged;
                    // the parent may intercept again after up, cancel or outside.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // All handling goes through the gesture listener, whose onDown returns true so the
            // rest of the gesture keeps arriving here.
            return gestureDetector.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        // Updates the state at once but positions the thumb through post, so it uses measured
        // widths that may still be zero before the first layout; the thumb jumps rather than
        // animates.
        thumb.setSelected(checked);
        post(positionRunnable);

        // The listener is called even when the state did not change.
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this, thumb.isSelected());
        }
    }

    /**
     * mutate keeps the color change from reaching other users of the same drawable; the thumb
     * drawable has to be a GradientDrawable or the cast fails.
     */
    public void setHandleColor(int color) {
        ((GradientDrawable) thumb.getDrawable().mutate()).setColor(color);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Stroke width is 2 dp converted to pixels; the background must be a GradientDrawable for the
     * cast.
     */
    public void setStrokeColor(int color) {
        ((GradientDrawable) getBackground().mutate()).setStroke((int) UiUtil.dpToPx(2, getContext()), color);
    }

    @Override
    public void toggle() {
        // Flips and animates without notifying the listener, unlike a tap.
        thumb.setSelected(!thumb.isSelected());
        animateThumb();
    }

    //--------------------------------------
    //--- handlers
    //--------------------------------------

    private final Runnable animateRunnable = new Runnable() {
        @Override
        public void run() {
            animateThumb();
        }
    };

    /**
     * Places the thumb at its end position at once, with no animation.
     */
    private final Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {
            if (thumb.isSelected()) {
                thumb.setTranslationX(0f);
            } else {
                thumb.setTranslationX(getMeasuredWidth() - thumb.getMeasuredWidth());
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture so later scroll and tap events are delivered.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Flings are consumed without action; the snap scheduled by the preceding scrolls
            // settles the thumb.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous position minus the current one, so subtracting it moves
            // the thumb with the finger; the result is clamped to 0 through width minus thumb
            // width.
            float newPosition = thumb.getTranslationX() - distanceX;
            newPosition = Math.min(getMeasuredWidth() - thumb.getMeasuredWidth(), Math.max(0f, newPosition));

            thumb.setTranslationX(newPosition);
            // State flips at half the thumb width: with a 40 px thumb, a checked switch becomes
            // unchecked once the thumb passes 20 px, and checked again below 20.
            if (thumb.isSelected() && newPosition > thumb.getMeasuredWidth() / 2) {
                applyChecked(false);
            } else if (!thumb.isSelected() && newPosition < thumb.getMeasuredWidth() / 2) {
                applyChecked(true);
            }

            //reschedule the delayed snap animation
            handler.removeCallbacks(animateRunnable);
            // Each scroll pushes the snap 100 ms later, so it runs only after the drag pauses or
            // ends and then animates to the end for the final state.
            handler.postDelayed(animateRunnable, 100);

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (thumb.isSelected()) {
                applyChecked(false);
            } else {
                applyChecked(true);
            }
            animateThumb();

            return true;
        }
    };


    //---------------------------
    //--- callbacks
    //---------------------------

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(SwitchButton compoundButton, boolean checked);
    }

}
