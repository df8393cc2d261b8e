// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: BarData; each bar is a bar width wide, centred on its x.
package com.zenbefen.a.e;

public class a_2 extends l<com.zenbefen.a.h.b.a_2> {

    private float mBarWidth = 0.85f;

    /** getBarWidth */
    public float a() {
        return mBarWidth;
    }
}
