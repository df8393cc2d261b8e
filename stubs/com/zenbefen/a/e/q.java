// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: LineDataSet. Widths and radii are given in dp and kept in pixels.
package com.zenbefen.a.e;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.zenbefen.a.h.b.f_2;

import java.util.List;

public class q extends n<o> implements f_2 {

    /** Mode */
    public enum a_2 {
        LINEAR, STEPPED, CUBIC_BEZIER
    }

    private a_2 mMode = a_2.LINEAR;
    private float mCubicIntensity = 0.2f;
    private float mLineWidth = com.zenbefen.a.l.h.a(1f);
    private float mCircleRadius = com.zenbefen.a.l.h.a(4f);
    private boolean mDrawCircles = true;
    private DashPathEffect mDashPathEffect = null;
    private boolean mDrawFilled = false;
    private int mFillColor = 0xFF8CEAFF;
    private int mFillAlpha = 85;
    /**
     * Always fills down to 0, unlike the library's default formatter, which uses the axis minimum
     * or maximum when the data stays on one side of zero.
     */
    private com.zenbefen.a.f.e_2 mFillFormatter = new com.zenbefen.a.f.e_2() {
        @Override
        public float a(f_2 dataSet, com.zenbefen.a.h.a.g_2 dataProvider) {
            return 0f;
        }
    };

    public q(List<o> values, String label) {
        super(values, label);
    }

    /** setMode */
    public void a(a_2 mode) {
        this.mMode = mode;
    }

    @Override
    public a_2 e() {
        return mMode;
    }

    /** setCubicIntensity, kept within 0.05 and 1 */
    public void c(float intensity) {
        this.mCubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    @Override
    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    /** setLineWidth */
    public void e(float width) {
        this.mLineWidth = com.zenbefen.a.l.h.a(width);
    }

    @Override
    public float W() {
        return mLineWidth;
    }

    /** setCircleRadius */
    public void f(float radius) {
        // Stores any radius, while the library ignores a radius under 1 dp.
        this.mCircleRadius = com.zenbefen.a.l.h.a(radius);
    }

    @Override
    public float g() {
        return mCircleRadius;
    }

    /** setDrawCircles */
    public void e(boolean enabled) {
        this.mDrawCircles = enabled;
    }

    /** disableDashedLine */
    public void i() {
        this.mDashPathEffect = null;
    }

    @Override
    public DashPathEffect M() {
        return mDashPathEffect;
    }

    /** setDrawFilled */
    public void f(boolean enabled) {
        this.mDrawFilled = enabled;
    }

    @Override
    public boolean X() {
        return mDrawFilled;
    }

    /** setFillColor */
    public void h(int color) {
        this.mFillColor = color;
    }

    @Override
    public int T() {
        return mFillColor;
    }

    /** setFillAlpha */
    public void b(int alpha) {
        this.mFillAlpha = alpha;
    }

    @Override
    public int V() {
        return mFillAlpha;
    }

    @Override
    public Drawable U() {
        return null;
    }

    /** setFillFormatter */
    public void a(com.zenbefen.a.f.e_2 formatter) {
        this.mFillFormatter = formatter;
    }

    @Override
    public com.zenbefen.a.f.e_2 S() {
        return mFillFormatter;
    }
}
