/*
 * Adds a stored color and a default-color flag to a multi-pin widget, so that
 * Widget.updateProperty can apply "color" updates to it; subclasses still supply isSplit.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;

public abstract class ColorMultiPinWidget extends MultiPinWidget implements ColorWidget {

    /**
     * Stays 0 until setColor or a "color" property update assigns it.
     */
    private int color;

    private boolean isDefaultColor = true;

    public ColorMultiPinWidget(WidgetType widgetType, PinMode pinMode, int pinsCount) {
        super(widgetType, pinMode, pinsCount);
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
