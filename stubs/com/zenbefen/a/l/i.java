// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: ViewPortHandler, the zoom/pan state and the content rect, in pixels.
package com.zenbefen.a.l;

import android.graphics.RectF;

import com.zenbefen.ui.zoom.ViewPortHandler2;

public class i extends ViewPortHandler2 {

    /** content left */
    public float g() {
        return getLeft();
    }

    /** content right */
    public float h() {
        return getRight();
    }

    /** content top */
    public float f() {
        return getTop();
    }

    /** content bottom */
    public float i() {
        return getBottom();
    }

    /** content rect */
    public RectF l() {
        return getContentBounds();
    }

    /** whether x is within the content horizontally */
    public boolean e(float x) {
        return isHorizontallyInside(x);
    }

    /** whether x is not left of the content */
    public boolean g(float x) {
        return isAtLeft(x);
    }

    /** whether x is not right of the content */
    public boolean h(float x) {
        return isAtRight(x);
    }
}
