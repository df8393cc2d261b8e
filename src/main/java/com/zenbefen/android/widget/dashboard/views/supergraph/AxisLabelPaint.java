package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.TypedValue;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;

/**
 * Shared paint for measuring the width of y-axis labels. Its text size is the current theme's
 * axis text size, in dp like the chart's axes; 10 dp when no theme is loaded.
 */
final class AxisLabelPaint {

    private static final float DEFAULT_TEXT_SIZE_DP = 10f;

    private static Paint paint;

    private AxisLabelPaint() {
    }

    /**
     * One paint is reused, but the text size is set again on every call, so a theme change shows
     * in the next measurement.
     */
    static Paint get() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        float textSize = DEFAULT_TEXT_SIZE_DP;
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme != null) {
            TextStyle axisTextStyle = theme.getTextStyle(theme.widget.superGraph.getAxisTextStyle());
            if (axisTextStyle != null) {
                textSize = axisTextStyle.getSize();
            }
        }
        // The size is in dp and is turned into pixels with the system display metrics; for
        // example, 10 dp at density 2 gives 20 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize,
                Resources.getSystem().getDisplayMetrics()));
        return paint;
    }
}
