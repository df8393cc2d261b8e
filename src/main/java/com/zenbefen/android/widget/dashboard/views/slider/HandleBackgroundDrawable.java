/*
 * GradientDrawable whose corner radius follows its height as a percentage. Whenever the bounds
 * change, the radius is recomputed from the new height, so a handle of any size keeps the same
 * shape.
 */
package com.zenbefen.android.widget.dashboard.views.slider;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

class HandleBackgroundDrawable extends GradientDrawable {

    /**
     * Percent of the bounds height used as the corner radius. The setter caps it at 50, which
     * gives a pill-shaped handle.
     */
    private int cornersRadiusPercent = 0;

    void setCornersRadiusPercent(int cornersRadiusPercent) {
        if (cornersRadiusPercent > 50) {
            this.cornersRadiusPercent = 50;
        } else {
            this.cornersRadiusPercent = cornersRadiusPercent;
        }

        // Uses the current bounds, e.g. a height of 40 at 25 percent gives a radius of 10.
        setCornerRadius(getBounds().height() * cornersRadiusPercent / 100);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Bounds height times the stored percent. The radius is recomputed here because
        // GradientDrawable keeps a fixed pixel radius.
        setCornerRadius((bottom - top) * cornersRadiusPercent / 100);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        setCornerRadius(bounds.height() * cornersRadiusPercent / 100);
    }

}
