// Stand-in for the chart library's Utils under the name ViewPortHandler2 uses: display unit conversion.
package com.zenbefen.ui.zoom;

import android.content.res.Resources;

public class ChartUtils {

    public static float convertDpToPixel(float dp) {
        // Unlike the library, works without Utils.init, which otherwise leaves dp unchanged.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
