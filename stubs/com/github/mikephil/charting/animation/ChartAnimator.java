// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: the animation phases (the stand-in does not animate, so both stay 1).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
