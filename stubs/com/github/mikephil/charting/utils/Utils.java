// Stand-in for the MPAndroidChart 2.2 chart library (JitPack only, no registry here serves it),
// written from the app's callers: text measuring and drawing helpers.
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.zenbefen.ui.zoom.ChartUtils;

public abstract class Utils extends ChartUtils {

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }

    /**
     * Draws an x label at x with the paint's own alignment; anchor.y 0 puts the top of the text at y, 1 its bottom.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, PointF anchor, float angleDegrees) {
        // anchor.x is ignored here, while MPAndroidChart shifts the text by anchor.x times its
        // width.
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = y - fm.ascent - anchor.y * (fm.descent - fm.ascent);
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
            c.drawText(text, x, baseline, paint);
            c.restore();
        } else {
            c.drawText(text, x, baseline, paint);
        }
    }
}
