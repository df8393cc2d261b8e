// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: BarLineScatterCandleBubbleDataProvider, what renderers ask of their chart.
package com.zenbefen.a.h.a;

public interface b_2 {

    /** getTransformer */
    com.zenbefen.a.l.f_2 a(com.zenbefen.a.d.i.a_2 axis);

    /** isInverted */
    boolean d(com.zenbefen.a.d.i.a_2 axis);

    float getLowestVisibleX();

    float getHighestVisibleX();
}
