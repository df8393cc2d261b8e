// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: BarDataSet, under the name the app's callers use.
package com.zenbefen.graph.data;

import android.graphics.Color;

import com.zenbefen.a.e.c_2;
import com.zenbefen.a.e.n;
import com.zenbefen.a.h.b.a_2;

import java.util.List;

public class DataSeries extends n<c_2> implements a_2 {

    private float mBarBorderWidth = 0f;
    private int mBarBorderColor = Color.BLACK;

    public DataSeries(List<c_2> values, String label) {
        // Unlike MPAndroidChart's BarDataSet, sets no black highlight colour and counts no stacks.
        super(values, label);
    }

    /** setBarBorderWidth */
    public void c(float width) {
        this.mBarBorderWidth = width;
    }

    @Override
    public float f() {
        return mBarBorderWidth;
    }

    @Override
    public int g() {
        return mBarBorderColor;
    }
}
