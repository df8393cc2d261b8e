/*
 * Shows a level bar as an image built from two layers: a rounded background track in the bar
 * colour at the theme's path alpha, with a LevelProgressDrawable on top. Callers supply a raw
 * progress and a max. toPercent turns these into a percentage, which is either applied at once or
 * animated from the value currently shown by a ValueAnimator whose updates feed the drawable.
 * Orientation and flipped together choose the edge the fill grows from. Animation waits for a
 * laid-out width, and onLayout snaps the drawable to the current value whenever the layout
 * changes.
 */
package com.zenbefen.android.widget.dashboard.views.level;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.widgets.LevelStyle;
import com.zenbefen.android.utils.UiUtil;

public class LevelView extends AppCompatImageView {

    private LevelProgressDrawable progressDrawable;
    private GradientDrawable gradientDrawable;
    private LayerDrawable layers;

    private int pathAlpha;

    private float progress;
    private int max;

    private boolean flipped = false;
    private int orientation = 1;
    /**
     * The percentage currently shown, and the start point of the next animation.
     */
    private int displayedProgress = 0;

    private int maxAnimationDuration; //in ms
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            displayedProgress = (Integer) animation.getAnimatedValue();
            progressDrawable.setProgressPercent(displayedProgress);
        }
    };

    public LevelView(Context context) {
        super(context);
        initDrawables();
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    private static int toPercent(float progress, int max) {
        // The comparison flips for a negative max, and anything beyond max yields 100: progress 30
        // of max 60 gives 50, and 90 of 60 gives 100. Negative results are left for the drawable
        // to clamp.
        if (max < 0 ? progress < max : progress > max) {
            return 100;
        }
        return (int) (progress * 100 / max);
    }

    private void animateTo(int value) {
        cancelAnimation();
        animator = ValueAnimator.ofInt(displayedProgress, value);
        animator.addUpdateListener(updateListener);
        // 40 ms per percentage point, capped by maxAnimationDuration, so going from 20 to 70 asks
        // for 2000 ms. While the cap is still its default 0, the duration is 0.
        int duration = Math.abs(value - displayedProgress) * 40;
        animator.setDuration(Math.min(maxAnimationDuration, duration));
        animator.start();
    }

    private void applyColor(int color, int alpha) {
        progressDrawable.setColor(color);
        gradientDrawable.setColor(color);
        gradientDrawable.setAlpha(alpha);
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Detaching the listener first stops this animator from moving displayedProgress once
            // a new one takes over.
            animator.removeUpdateListener(updateListener);
            animator.cancel();
        }
    }

    protected void initDrawables() {
        progressDrawable = new LevelProgressDrawable();
        gradientDrawable = new GradientDrawable();
        layers = new LayerDrawable(new Drawable[]{gradientDrawable, progressDrawable});
        setImageDrawable(layers);
    }

    public void updateProgress(float progress, boolean animate) {
        this.progress = progress;
        if (animate) {
            animateToCurrent();
        } else {
            this.displayedProgress = toPercent(progress, max);
            progressDrawable.setProgressPercent(displayedProgress);
        }
    }

    public void applyTheme(AppTheme theme) {
        LevelStyle levelStyle = theme.widget.level;

        final Context context = getContext();
        int cornerRadius = (int) UiUtil.dpToPx(levelStyle.getCornerRadius(), context);

        progressDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setCornerRadius(cornerRadius);

        // Only stored here. It takes effect at the next setColor, so the theme has to be applied
        // before the colour.
        pathAlpha = (int) (levelStyle.getPathAlpha() * 255f);
    }

    protected void animateToCurrent() {
        // With no width yet, the animation is skipped, and onLayout later sets the value directly.
        if (getWidth() != 0) {
            int percent = toPercent(progress, max);
            animateTo(percent);
        }
    }

    public int getMax() {
        return max;
    }

    public int getMaxAnimationDuration() {
        return maxAnimationDuration;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            displayedProgress = toPercent(progress, max);
            progressDrawable.setProgressPercent(displayedProgress);
        }
    }

    public void setColor(int color) {
        applyColor(color, pathAlpha);
    }

    public void setFlipped(boolean flipped) {
        // Returns early only when the view is already flipped and flipped is requested again; any
        // other call recomputes the gravity and restarts the animation.
        if (this.flipped && flipped) return;
        this.flipped = flipped;
        int gravity;
        // Orientation 1 fills from LEFT, or from RIGHT when flipped; any other value fills from
        // BOTTOM, or from TOP when flipped.
        if (orientation == 1) {
            gravity = this.flipped ? Gravity.RIGHT : Gravity.LEFT;
        } else {
            gravity = this.flipped ? Gravity.TOP : Gravity.BOTTOM;
        }

        progressDrawable.setGravity(gravity);
        animateToCurrent();

        setImageDrawable(layers);
    }

    public void setMax(int max) {
        this.max = max;
        animateToCurrent();
    }

    public void setMaxAnimationDuration(int maxAnimationDuration) {
        this.maxAnimationDuration = maxAnimationDuration;
    }

    public void setOrientation(int orientation) {
        if (this.orientation == orientation) return;
        this.orientation = orientation;
        int gravity;
        if (orientation == 1) {
            gravity = flipped ? Gravity.RIGHT : Gravity.LEFT;
        } else {
            gravity = flipped ? Gravity.TOP : Gravity.BOTTOM;
        }
        progressDrawable.setGravity(gravity);
        animateToCurrent();
    }

    public void setProgress(float progress) {
        updateProgress(progress, true);
    }

}
