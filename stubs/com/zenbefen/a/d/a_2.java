// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: AxisBase, the range, label entries, formatter, limit lines and drawing switches
// of an axis.
package com.zenbefen.a.d;

import android.graphics.Color;

import com.zenbefen.a.f.d_2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends b_2 {

    /** the label entries, their centres, and their count */
    public float[] b = new float[0];
    public float[] c = new float[0];
    public int d;

    public float mAxisMinimum;
    public float mAxisMaximum;

    private float mCustomAxisMin = Float.NaN;
    private float mCustomAxisMax = Float.NaN;
    private int mLabelCount = 6;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private boolean mDrawLimitLinesBehindData = false;
    private int mGridColor = Color.GRAY;
    private float mGridLineWidth = 1f;
    private int mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = 1f;
    private d_2 mValueFormatter;
    private final List<g_2> mLimitLines = new ArrayList<>();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("#.##");
    private final d_2 mDefaultFormatter = new d_2() {
        @Override
        public String a(float value, a_2 axis) {
            return mDefaultFormat.format(value);
        }
    };

    /** setDrawGridLines */
    public void a(boolean enabled) {
        this.mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** setDrawAxisLine */
    public void b(boolean enabled) {
        this.mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    /** setDrawLabels */
    public void c(boolean enabled) {
        this.mDrawLabels = enabled;
    }

    /** isDrawLabelsEnabled */
    public boolean h() {
        return mDrawLabels;
    }

    /** setDrawLimitLinesBehindData */
    public void e(boolean enabled) {
        this.mDrawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindData() {
        return mDrawLimitLinesBehindData;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    /** setLabelCount; the labels are always spread evenly over the range */
    public void a(int count, boolean force) {
        this.mLabelCount = count;
    }

    /** getLabelCount */
    public int j() {
        return mLabelCount;
    }

    /** setAxisMinimum */
    public void a(float min) {
        this.mCustomAxisMin = min;
    }

    /** setAxisMaximum */
    public void b(float max) {
        this.mCustomAxisMax = max;
    }

    /** resetAxisMaximum */
    public void t() {
        this.mCustomAxisMax = Float.NaN;
    }

    /** getAxisMinimum */
    public float s() {
        return mAxisMinimum;
    }

    /**
     * Sets the range from the data unless a custom minimum or maximum replaces it; an empty range is widened by 1
     * on each side.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = Float.isNaN(mCustomAxisMin) ? (Float.isNaN(dataMin) ? 0f : dataMin) : mCustomAxisMin;
        float max = Float.isNaN(mCustomAxisMax) ? (Float.isNaN(dataMax) ? 0f : dataMax) : mCustomAxisMax;
        if (max <= min) {
            max = min + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** setValueFormatter */
    public void a(d_2 formatter) {
        this.mValueFormatter = formatter;
    }

    /** getValueFormatter, a plain number format when none is set */
    public d_2 p() {
        return mValueFormatter == null ? mDefaultFormatter : mValueFormatter;
    }

    /** getFormattedLabel */
    public String b(int index) {
        return index < 0 || index >= d ? "" : p().a(b[index], this);
    }

    /** getLimitLines */
    public List<g_2> m() {
        return mLimitLines;
    }
}
