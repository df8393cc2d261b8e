package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout of a widget whose background is the themed widget layer list; the adapters restyle
 * that background when they find this type.
 */
public class ControlFrameLayout extends FrameLayout {

    /**
     * Constructors only pass through; the class exists as a type the adapters check for.
     */
    public ControlFrameLayout(Context context) {
        super(context);
    }

    public ControlFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
