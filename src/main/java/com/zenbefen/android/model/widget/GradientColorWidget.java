/*
 * Adds four constants: the two ends of the int range and their inner neighbours.
 */
package com.zenbefen.android.model.widget;

public interface GradientColorWidget extends ColorWidget {

    int GRADIENT_WARM = Integer.MAX_VALUE;

    int GRADIENT_WARM_INVERTED = GRADIENT_WARM - 1;

    int GRADIENT_COLD = Integer.MIN_VALUE;

    int GRADIENT_COLD_INVERTED = GRADIENT_COLD + 1;

}
