// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: DataSet, a labelled list of entries kept in x order, with its color, axis and
// value range.
package com.zenbefen.a.e;

import android.graphics.Color;

import com.zenbefen.a.h.b.e_2;

import java.util.ArrayList;
import java.util.List;

public abstract class n<T extends o> implements e_2<T> {

    /** Rounding of getEntryIndex when no entry sits exactly at x */
    public enum a_2 {
        UP, DOWN, CLOSEST
    }

    protected List<T> mValues;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private boolean mVisible = true;
    private boolean mDrawValues = true;
    private com.zenbefen.a.f.f_2 mValueFormatter;
    private com.zenbefen.a.d.i.a_2 mAxisDependency = com.zenbefen.a.d.i.a_2.LEFT;
    private float mYMin;
    private float mYMax;
    private float mXMin;
    private float mXMax;

    public n(List<T> values, String label) {
        this.mValues = values == null ? new ArrayList<T>() : values;
        this.mLabel = label;
        k();
    }

    /** calcMinMax */
    public void k() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        for (T e : mValues) {
            mYMin = Math.min(mYMin, e.b());
            mYMax = Math.max(mYMax, e.b());
            mXMin = Math.min(mXMin, e.i());
            mXMax = Math.max(mXMax, e.i());
        }
    }

    /** getValues */
    public List<T> F() {
        return mValues;
    }

    @Override
    public int E() {
        return mValues.size();
    }

    @Override
    public T f(int index) {
        return index < 0 || index >= mValues.size() ? null : mValues.get(index);
    }

    /** addEntry, at its place in x order */
    public void d(T e) {
        // The library's addEntry appends; this inserts in x order, after entries of equal x.
        int index = mValues.size();
        while (index > 0 && mValues.get(index - 1).i() > e.i()) {
            index--;
        }
        mValues.add(index, e);
        mYMin = Math.min(mYMin, e.b());
        mYMax = Math.max(mYMax, e.b());
        mXMin = Math.min(mXMin, e.i());
        mXMax = Math.max(mXMax, e.i());
    }

    /** removeEntry: removes the entry at the same x as e */
    public boolean e(T e) {
        // The library removes this very entry and recomputes the range; this drops the first at
        // its x and leaves the range as it was.
        for (int i = 0; i < mValues.size(); i++) {
            if (mValues.get(i).i() == e.i()) {
                mValues.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public int b(float x, float closestToY, a_2 rounding) {
        if (mValues.isEmpty()) {
            return -1;
        }
        int low = 0;
        int high = mValues.size() - 1;
        while (low < high) {
            int mid = (low + high) / 2;
            if (mValues.get(mid).i() < x) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        // low is now the first entry at or right of x, or the last entry
        float found = mValues.get(low).i();
        if (rounding == a_2.DOWN && found > x && low > 0) {
            low--;
        } else if (rounding == a_2.CLOSEST && low > 0 && x - mValues.get(low - 1).i() < Math.abs(found - x)) {
            low--;
        }
        return low;
    }

    @Override
    public float H() {
        return mYMax;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    /** setColor */
    public void d(int color) {
        this.mColor = color;
    }

    /** setColor with an alpha */
    public void a(int color, int alpha) {
        this.mColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public int m() {
        return mColor;
    }

    /** setVisible */
    public void d(boolean visible) {
        this.mVisible = visible;
    }

    @Override
    public boolean B() {
        return mVisible;
    }

    /** setDrawValues */
    public void c(boolean enabled) {
        this.mDrawValues = enabled;
    }

    /** setValueFormatter */
    public void d(com.zenbefen.a.f.f_2 formatter) {
        this.mValueFormatter = formatter;
    }

    /** setAxisDependency */
    public void a(com.zenbefen.a.d.i.a_2 dependency) {
        this.mAxisDependency = dependency;
    }

    @Override
    public com.zenbefen.a.d.i.a_2 C() {
        return mAxisDependency;
    }
}
