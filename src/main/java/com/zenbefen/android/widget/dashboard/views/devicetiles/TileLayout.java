/*
 * Measures a linear layout either as a square, by passing the width constraint as the height
 * constraint too, or with its height fixed at one third of the display width. setSquare picks the
 * mode and relays out only when it changes.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

public class TileLayout extends LinearLayoutCompat {

    private boolean square = true;

    public TileLayout(Context context) {
        super(context);
    }

    public TileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square) {
            int widthMeasureSpecSquare = widthMeasureSpec;
            super.onMeasure(widthMeasureSpecSquare, widthMeasureSpecSquare);
        } else {
            // Example: a display 1080 px wide gives an exact height of 360 px, whatever the width.
            int w = (getResources().getDisplayMetrics().widthPixels / 3);
            int widthMeasureSpecSquare = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, widthMeasureSpecSquare);
        }
    }

    public void setSquare(boolean square) {
        if (this.square != square) {
            this.square = square;
            requestLayout();
        }
    }
}
