/*
 * Behaves exactly like ScrollView, because its three constructors only pass their arguments up and
 * it overrides nothing.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll container of the dashboard panes.
 */
public class ZenbefenEdgedScrollView extends ScrollView {

    public ZenbefenEdgedScrollView(Context context) {
        super(context);
    }

    public ZenbefenEdgedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZenbefenEdgedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
