// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: OnChartValueSelectedListener. The chart calls a (value selected) and c (nothing
// selected); the app's listener implements them under the names setHighlight and showOverlay.
package com.zenbefen.a.j;

import com.zenbefen.a.e.o;

public interface d_2 {

    void setHighlight(o e, com.zenbefen.a.g.d_2 h);

    void showOverlay();

    default void a(o e, com.zenbefen.a.g.d_2 h) {
        setHighlight(e, h);
    }

    default void c() {
        showOverlay();
    }
}
