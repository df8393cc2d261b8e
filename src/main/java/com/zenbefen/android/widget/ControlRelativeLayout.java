package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of a widget whose background is the themed widget layer list; the adapters restyle
 * that background when they find this type.
 */
public class ControlRelativeLayout extends RelativeLayout {

    /**
     * Constructors only pass through; the class exists as a type the adapters check for.
     */
    public ControlRelativeLayout(Context context) {
        super(context);
    }

    public ControlRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
