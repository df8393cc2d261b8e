// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: Entry, a point (x, y).
package com.zenbefen.a.e;

public class o {

    private float x;
    private float y;

    public o(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** getX */
    public float i() {
        return x;
    }

    /** getY */
    public float b() {
        return y;
    }

    public float getY() {
        return y;
    }
}
