// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: ComponentBase, the switch, text style and offsets of axes, legend, description
// and limit lines. Sizes and offsets are given in dp and kept in pixels.
package com.zenbefen.a.d;

import android.graphics.Color;
import android.graphics.Typeface;

import com.zenbefen.a.l.h;

public abstract class b_2 {

    protected boolean mEnabled = true;
    protected float mXOffset = h.a(5f);
    protected float mYOffset = h.a(5f);
    protected Typeface mTypeface;
    protected float mTextSize = h.a(10f);
    protected int mTextColor = Color.BLACK;

    /** setEnabled */
    public void d(boolean enabled) {
        this.mEnabled = enabled;
    }

    /** isEnabled */
    public boolean z() {
        return mEnabled;
    }

    /** setXOffset */
    public void e(float xOffset) {
        this.mXOffset = h.a(xOffset);
    }

    /** getXOffset */
    public float u() {
        return mXOffset;
    }

    /** getYOffset */
    public float v() {
        return mYOffset;
    }

    /** setTypeface */
    public void a(Typeface tf) {
        this.mTypeface = tf;
    }

    /** getTypeface */
    public Typeface w() {
        return mTypeface;
    }

    /** setTextSize */
    public void f(float size) {
        // Unlike MPAndroidChart, which first clamps the size to 6 to 24 dp, any size is kept here.
        this.mTextSize = h.a(size);
    }

    /** getTextSize */
    public float x() {
        return mTextSize;
    }

    /** setTextColor */
    public void c(int color) {
        this.mTextColor = color;
    }

    /** getTextColor */
    public int y() {
        return mTextColor;
    }
}
