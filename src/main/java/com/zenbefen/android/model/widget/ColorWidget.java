/*
 * Color accessors that Widget.updateProperty uses to apply a "color" property.
 */
package com.zenbefen.android.model.widget;

public interface ColorWidget {

    int getColor();

    boolean isDefaultColor();

    void setColor(int color);

    void setDefaultColor(boolean isDefaultColor);
}
