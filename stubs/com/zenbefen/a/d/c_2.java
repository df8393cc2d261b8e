// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: Description (the stand-in draws none; the app turns it off).
package com.zenbefen.a.d;

public class c_2 extends b_2 {
}
