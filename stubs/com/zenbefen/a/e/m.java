// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: CombinedData, the line data and the bar data of a combined chart.
package com.zenbefen.a.e;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike CombinedData, this extends no ChartData, so it cannot stand where a ChartData is
 * expected.
 */
public class m {

    private p mLineData;
    private a_2 mBarData;

    /** setData(LineData) */
    public void a(p data) {
        this.mLineData = data;
    }

    /** setData(BarData) */
    public void a(a_2 data) {
        this.mBarData = data;
    }

    public p getLineData() {
        return mLineData;
    }

    public a_2 getBarData() {
        return mBarData;
    }

    /** the line data then the bar data, those that are set */
    public List<l> getAllData() {
        List<l> all = new ArrayList<>();
        if (mLineData != null) {
            all.add(mLineData);
        }
        if (mBarData != null) {
            all.add(mBarData);
        }
        return all;
    }

    /** getDataIndex */
    public int a(l data) {
        return getAllData().indexOf(data);
    }

    /** notifyDataChanged */
    public void b() {
        for (l data : getAllData()) {
            data.b();
        }
    }

    public int getEntryCount() {
        int count = 0;
        for (l data : getAllData()) {
            count += data.getEntryCount();
        }
        return count;
    }

    /**
     * The value range of all data: {xMin, xMax, yMin, yMax}, the y values of the given axis only and bars reaching
     * half a bar width past their x; NaN where there is none.
     */
    public float[] getRange(com.zenbefen.a.d.i.a_2 axis) {
        float[] r = {Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        for (l data : getAllData()) {
            float[] d = data.getRange(axis);
            float half = data instanceof a_2 ? ((a_2) data).a() / 2f : 0f;
            r[0] = min(r[0], d[0] - half);
            r[1] = max(r[1], d[1] + half);
            r[2] = min(r[2], d[2]);
            r[3] = max(r[3], d[3]);
        }
        return r;
    }

    private static float min(float a, float b) {
        return Float.isNaN(a) ? b : Float.isNaN(b) ? a : Math.min(a, b);
    }

    private static float max(float a, float b) {
        return Float.isNaN(a) ? b : Float.isNaN(b) ? a : Math.max(a, b);
    }

    /** getDataSetCount */
    public int d() {
        int count = 0;
        for (l data : getAllData()) {
            count += data.d();
        }
        return count;
    }
}
