// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: ChartAnimator, the animation phases (the stand-in does not animate, so both stay 1).
package com.zenbefen.a.a;

public class a_2 {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    /** phase y */
    public float a() {
        return mPhaseY;
    }

    /** phase x */
    public float b() {
        return mPhaseX;
    }
}
