// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: IValueFormatter, the text of a value label (the stand-in draws no value labels).
package com.zenbefen.a.f;

public interface f_2 {

    String a(float value, com.zenbefen.a.e.o entry, int dataSetIndex, com.zenbefen.a.l.i viewPortHandler);
}
