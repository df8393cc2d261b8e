/*
 * Ranged one-pin widget that inherits the GradientColorWidget constants and stores whatever int is
 * passed to setColor, along with a default-color flag.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;

public class GradientColorRangedOnePinWidget extends RangedOnePinWidget implements GradientColorWidget {

    /**
     * Stays 0 until setColor or a "color" property update assigns it; such an update also clears
     * isDefaultColor.
     */
    private int color;

    private boolean isDefaultColor = true;

    public GradientColorRangedOnePinWidget(WidgetType widgetType, PinMode pinMode) {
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
