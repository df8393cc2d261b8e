/*
 * Ranged one-pin widget that also keeps a color and a default-color flag; a "color" property
 * update reaches them through the super.updateProperty chain up to Widget.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;

public class ColorRangedOnePinWidget extends RangedOnePinWidget implements ColorWidget {

    /**
     * Stays 0 until a color is assigned.
     */
    private int color;

    private boolean isDefaultColor = true;

    public ColorRangedOnePinWidget(WidgetType widgetType, PinMode pinMode) {
        super(widgetType, pinMode);
        setDefaultColor(true);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setDefaultColor(boolean isDefaultColor) {
        this.isDefaultColor = isDefaultColor;
    }

}
