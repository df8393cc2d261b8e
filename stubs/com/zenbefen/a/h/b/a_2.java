// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: IBarDataSet.
package com.zenbefen.a.h.b;

import com.zenbefen.a.e.c_2;

public interface a_2 extends e_2<c_2> {

    /** getBarBorderWidth */
    float f();

    /** getBarBorderColor */
    int g();
}
