/*
 * Adds one rule to the rounded frame: while the layout is disabled, it takes every touch before
 * the map child sees it.
 */
package com.zenbefen.android.widget.dashboard.views.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenbefen.android.widget.RoundedFrameLayout;

/**
 * Rounded frame around the map view of the map widget. While disabled it keeps touches from
 * reaching the map.
 */
public class RoundedMapLayout extends RoundedFrameLayout {

    public RoundedMapLayout(Context context) {
        super(context);
    }

    public RoundedMapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedMapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public RoundedMapLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true hands the gesture to this layout instead of its children; when enabled,
        // ViewGroup's default interception usually returns false, so the map gets its touches.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }
}
