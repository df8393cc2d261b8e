// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: ChartTouchListener, the touch handler of a chart and its last gesture.
package com.zenbefen.a.j;

import android.view.View;

public abstract class b_2 implements View.OnTouchListener {

    /** ChartGesture */
    public enum a_2 {
        /**
         * Lacks the library's Y_ZOOM and ROTATE gestures.
         */
        NONE, DRAG, X_ZOOM, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    protected a_2 mLastGesture = a_2.NONE;
}
