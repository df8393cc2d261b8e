// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: IFillFormatter, the y down to which a line set is filled.
package com.zenbefen.a.f;

public interface e_2 {

    float a(com.zenbefen.a.h.b.f_2 dataSet, com.zenbefen.a.h.a.g_2 dataProvider);
}
