/*
 * Data series that can supply a vertical LinearGradient for its colors, anchored to a value range
 * that defaults to 0 to 100.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.graphics.LinearGradient;

import com.zenbefen.a.e.c_2;
import com.zenbefen.graph.data.DataSeries;
import com.zenbefen.graph.utils.Transformer2;

import java.util.List;

class GradientSeries extends DataSeries {

    private int[] colors;

    private float rangeMin = 0;
    private float rangeMax = 100;

    private SuperGraphUtils.GradientCache gradientFactory = new SuperGraphUtils.GradientCache(1);

    GradientSeries(List<c_2> points, String name) {
        super(points, name);
    }

    float getRangeMin() {
        return rangeMin;
    }

    void setMinimum(float rangeMin) {
        this.rangeMin = rangeMin;
    }

    void setColors(int[] colors) {
        this.colors = colors;
    }

    void setMaximum(float rangeMax) {
        this.rangeMax = rangeMax;
    }

    public int[] getColors() {
        return colors;
    }

    /**
     * Returns null until setColors is called. The gradient runs from the pixel y of rangeMax + 1
     * to that of rangeMin - 1, one unit past each end, so with the default range it spans values
     * 101 down to -1.
     */
    LinearGradient createGradient(Transformer2 transformer) {
        if (colors == null) {
            return null;
        }

        float gradientStartY = (float) transformer.getPixelForValues(0f, rangeMax + 1).y;
        float gradientEndY = (float) transformer.getPixelForValues(0f, rangeMin - 1).y;

        return gradientFactory.getGradient(
                0,
                gradientStartY,
                gradientEndY,
                colors);
    }
}
