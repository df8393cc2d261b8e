// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: Highlight, a highlighted value with its pixel position, the index of its data
// set and the index of its data in the combined data.
package com.zenbefen.a.g;

public class d_2 {

    private final float mX;
    private final float mY;
    private final float mXPx;
    private final float mYPx;
    private final int mDataSetIndex;
    private final com.zenbefen.a.d.i.a_2 mAxis;
    private int mDataIndex = -1;
    private float mDrawX;
    private float mDrawY;

    public d_2(float x, float y, float xPx, float yPx, int dataSetIndex, com.zenbefen.a.d.i.a_2 axis) {
        this.mX = x;
        this.mY = y;
        this.mXPx = xPx;
        this.mYPx = yPx;
        this.mDataSetIndex = dataSetIndex;
        this.mAxis = axis;
        this.mDrawX = xPx;
        this.mDrawY = yPx;
    }

    /** setDraw: where the highlight is drawn, in pixels */
    public void a(float x, float y) {
        this.mDrawX = x;
        this.mDrawY = y;
    }

    /** setDataIndex */
    public void a(int dataIndex) {
        this.mDataIndex = dataIndex;
    }

    /** getDataIndex */
    public int e() {
        return mDataIndex;
    }

    /** getDataSetIndex */
    public int f() {
        return mDataSetIndex;
    }

    /** getDrawX */
    public float i() {
        return mDrawX;
    }
}
