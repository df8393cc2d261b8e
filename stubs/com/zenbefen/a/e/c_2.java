// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: BarEntry, a bar of height y at x.
package com.zenbefen.a.e;

public class c_2 extends o {

    public c_2(float x, float y) {
        super(x, y);
    }
}
