// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: LineData.
package com.zenbefen.a.e;

public class p extends l<com.zenbefen.a.h.b.f_2> {
}
