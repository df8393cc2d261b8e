// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: ChartData, a list of data sets with their common value range.
package com.zenbefen.a.e;

import com.zenbefen.a.h.b.e_2;

import java.util.ArrayList;
import java.util.List;

public abstract class l<T extends e_2<? extends o>> {

    protected final List<T> mDataSets = new ArrayList<>();

    /** addDataSet */
    public void a(T set) {
        // Unlike ChartData, which ignores a null set, this adds it.
        mDataSets.add(set);
    }

    /** removeDataSet */
    public boolean b(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return false;
        }
        mDataSets.remove(index);
        return true;
    }

    /** getDataSetByIndex */
    public T a(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    /** getDataSetCount */
    public int d() {
        return mDataSets.size();
    }

    /** getIndexOfDataSet */
    public int d(T set) {
        return mDataSets.indexOf(set);
    }

    /** notifyDataChanged: the sets' ranges are read afresh on every draw, so nothing is cached here */
    public void b() {
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.E();
        }
        return count;
    }

    /**
     * The value range of the visible, non-empty sets: {xMin, xMax, yMin, yMax} where only the y values of sets on the
     * given axis count; NaN where there is none.
     */
    public float[] getRange(com.zenbefen.a.d.i.a_2 axis) {
        float[] r = {Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        for (T set : mDataSets) {
            if (!set.B() || set.E() == 0) {
                continue;
            }
            r[0] = Float.isNaN(r[0]) ? set.getXMin() : Math.min(r[0], set.getXMin());
            r[1] = Float.isNaN(r[1]) ? set.getXMax() : Math.max(r[1], set.getXMax());
            if (set.C() == axis) {
                r[2] = Float.isNaN(r[2]) ? set.getYMin() : Math.min(r[2], set.getYMin());
                r[3] = Float.isNaN(r[3]) ? set.H() : Math.max(r[3], set.H());
            }
        }
        return r;
    }
}
