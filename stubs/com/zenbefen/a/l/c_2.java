// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: MPPointD, a point with a = x and b = y.
package com.zenbefen.a.l;

public class c_2 {

    public double a;
    public double b;

    public c_2(double a, double b) {
        this.a = a;
        this.b = b;
    }
}
