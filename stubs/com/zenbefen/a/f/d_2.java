// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: IAxisValueFormatter.
package com.zenbefen.a.f;

public interface d_2 {

    String a(float value, com.zenbefen.a.d.a_2 axis);
}
