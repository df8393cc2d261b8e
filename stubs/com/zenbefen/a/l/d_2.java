// Stand-in for the chart library the app bundles as an obfuscated copy of MPAndroidChart 3.0 (no registry serves it),
// written from the app's callers: MPPointF, a point in pixels, used as a label anchor.
package com.zenbefen.a.l;

import com.zenbefen.ui.zoom.LabelAttributes;

public class d_2 extends LabelAttributes {

    public d_2(float x, float y) {
        super(x, y);
    }
}
