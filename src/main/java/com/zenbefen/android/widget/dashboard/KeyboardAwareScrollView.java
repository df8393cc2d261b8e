/*
 * Provides a scroll view that decides during each measure pass whether the soft keyboard is open,
 * and keeps its WRAP_CONTENT child from being measured taller than the tallest height the view
 * itself has reached. Overscroll is disabled. Touch interception is off until
 * setInterceptTouches(true) is called, so by default child views get gestures first.
 */
package com.zenbefen.android.widget.dashboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.widget.ZenbefenEdgedScrollView;

class KeyboardAwareScrollView extends ZenbefenEdgedScrollView {

    private Rect visibleFrame = new Rect();
    private boolean keyboardOpen = false;
    /**
     * Only ever grows, so the child's height cap does not shrink when the view gets shorter, for
     * example while the keyboard is open.
     */
    private int maxChildHeight = 0;

    private boolean interceptTouches;

    public KeyboardAwareScrollView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setInterceptTouches(boolean interceptTouches) {
        this.interceptTouches = interceptTouches;
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouches) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        getRootView().getWindowVisibleDisplayFrame(visibleFrame);
        int potentialInvisibleHeight = visibleFrame.top;

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Example: screen height 1920, visible frame top 60 and given height 1860 give a diff of
        // 0. If a keyboard reduces the given height to 1060, the diff becomes 800.
        int heightDiff = screenHeight - potentialInvisibleHeight - size;

        // a large gap between the screen and the given height means the soft keyboard is shown
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The threshold is 200 dp on xhdpi and denser screens and 100 dp otherwise. At xhdpi, 200
        // dp converts to 400 px, so a diff of 800 counts as an open keyboard.
        int heightThreshold = metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH ? 200 : 100;
        keyboardOpen = heightDiff > (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                                    heightThreshold,
                                                                    metrics);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 0) {
            View v = getChildAt(0);
            if (v.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                int measuredHeight = getMeasuredHeight();
                if (measuredHeight > maxChildHeight) {
                    maxChildHeight = measuredHeight;
                }

                // The child is measured again with the caller's width spec and AT_MOST the largest
                // height seen, so it can be shorter but never taller than that height.
                v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.AT_MOST));
            }
        }
    }

}
