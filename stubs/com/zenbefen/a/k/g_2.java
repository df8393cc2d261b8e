// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: a renderer that can draw one data set of its data on its own.
package com.zenbefen.a.k;

import android.graphics.Canvas;

public interface g_2 {

    /** draws the data set at the given index */
    void a(Canvas c, int dataSetIndex);
}
