// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: LineDataProvider.
package com.zenbefen.a.h.a;

public interface g_2 extends b_2 {

    com.zenbefen.a.e.p getLineData();
}
