// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: LimitLine, a labelled line at a value of a y axis.
package com.zenbefen.a.d;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.zenbefen.a.l.h;

/**
 * Unlike LimitLine, which takes its limit in a constructor, this has none, so the limit stays 0.
 */
public class g_2 extends b_2 {

    /** LimitLabelPosition */
    public enum a_2 {
        LEFT_TOP, RIGHT_TOP, RIGHT_BOTTOM
    }

    private float mLimit = 0f;
    private float mLineWidth = h.a(2f);
    private int mLineColor = Color.rgb(237, 91, 91);
    private DashPathEffect mDashPathEffect = null;
    private Paint.Style mTextStyle = Paint.Style.FILL_AND_STROKE;
    private String mLabel = "";
    private a_2 mLabelPosition = a_2.RIGHT_TOP;

    /** getLimit */
    public float b() {
        return mLimit;
    }

    /** getLineWidth */
    public float c() {
        return mLineWidth;
    }

    /** setLineColor */
    public void b(int color) {
        this.mLineColor = color;
    }

    /** getLineColor */
    public int d() {
        return mLineColor;
    }

    /** getDashPathEffect */
    public DashPathEffect e() {
        return mDashPathEffect;
    }

    /** getTextStyle */
    public Paint.Style f() {
        return mTextStyle;
    }

    /** getLabelPosition */
    public a_2 g() {
        return mLabelPosition;
    }

    /** getLabel */
    public String h() {
        return mLabel;
    }
}
