// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: BarBuffer, the rects (left, top, right, bottom) of a bar set's bars, in values.
package com.zenbefen.a.b;

import com.zenbefen.a.e.c_2;
import com.zenbefen.a.h.b.a_2;

public class b_2 {

    /** the buffer */
    public float[] b;
    private int mSize;
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;
    private int mDataSetIndex;
    private boolean mInverted;
    private float mBarWidth = 1f;

    public b_2(int size) {
        this.b = new float[size];
    }

    /** setPhases */
    public void a(float phaseX, float phaseY) {
        this.mPhaseX = phaseX;
        this.mPhaseY = phaseY;
    }

    /** setDataSet */
    public void a(int index) {
        this.mDataSetIndex = index;
    }

    /** setInverted */
    public void a(boolean inverted) {
        this.mInverted = inverted;
    }

    /** setBarWidth */
    public void a(float barWidth) {
        this.mBarWidth = barWidth;
    }

    /** the number of floats written */
    public int b() {
        return mSize;
    }

    /** feed: one rect per entry, from 0 to its y, as far as the x phase reaches */
    public void a(a_2 dataSet) {
        int count = (int) Math.ceil(dataSet.E() * mPhaseX);
        if (b.length < count * 4) {
            b = new float[count * 4];
        }
        mSize = 0;
        float half = mBarWidth / 2f;
        for (int i = 0; i < count; i++) {
            c_2 e = dataSet.f(i);
            float y = e.b() * mPhaseY;
            float top = y >= 0 ? y : 0f;
            float bottom = y <= 0 ? y : 0f;
            b[mSize++] = e.i() - half;
            b[mSize++] = mInverted ? bottom : top;
            b[mSize++] = e.i() + half;
            b[mSize++] = mInverted ? top : bottom;
        }
    }
}
