// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: XAxis.
package com.zenbefen.a.d;

public class h extends com.zenbefen.a.d.a_2 {

    /** XAxisPosition */
    public enum a_2 {
        /**
         * MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
         */
        TOP, BOTTOM
    }

    private a_2 mPosition = a_2.TOP;
    private float mLabelRotationAngle = 0f;
    private boolean mCenterAxisLabels = false;
    private boolean mAvoidFirstLastClipping = false;

    /** setPosition */
    public void a(a_2 position) {
        this.mPosition = position;
    }

    public a_2 getPosition() {
        return mPosition;
    }

    /** getLabelRotationAngle */
    public float B() {
        return mLabelRotationAngle;
    }

    /** isCenterAxisLabelsEnabled */
    public boolean c() {
        return mCenterAxisLabels;
    }

    /** isAvoidFirstLastClippingEnabled */
    public boolean C() {
        return mAvoidFirstLastClipping;
    }
}
