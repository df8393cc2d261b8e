/*
 * One-pin widget with a stored color and a default-color flag. Widget.updateProperty fills both:
 * it parses a "color" value, forces it opaque and clears the flag.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;

public class ColorOnePinWidget extends OnePinWidget implements ColorWidget {

    private int color;

    /**
     * Stays true until a "color" property update or setDefaultColor(false) changes it; both
     * constructors set it to true again after the superclass constructor runs.
     */
    private boolean isDefaultColor = true;

    public ColorOnePinWidget(WidgetType widgetType, PinMode pinMode) {
        super(widgetType, pinMode);
        setDefaultColor(true);
    }

    public ColorOnePinWidget(WidgetType widgetType, PinMode pinMode, int width, int height) {
        super(widgetType, pinMode, width, height);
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
