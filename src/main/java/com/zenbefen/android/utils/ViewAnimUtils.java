/*
 * Builds value animators that resize a view frame by frame by writing its height or width into its
 * layout params. The animators are returned unstarted, so the caller must configure and start
 * them.
 */
package com.zenbefen.android.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ViewAnimUtils {

    /**
     * Each frame writes the current int into layoutParams.height and then calls requestLayout,
     * because changing the params alone does not trigger a new layout. The view must already have
     * layout params, or getLayoutParams returns null. Example: ofInt(0, 300) grows the view from 0
     * to 300 pixels tall over the animator's duration.
     */
    public static Animator animateHeight(final View view, int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.requestLayout();
            }
        });
        return valueAnimator;
    }

    /**
     * Works like animateHeight but writes layoutParams.width, with the same requirement that the
     * view already has layout params.
     */
    public static Animator animateWidth(final View view, int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = val;
                view.requestLayout();
            }
        });
        return valueAnimator;
    }

}
