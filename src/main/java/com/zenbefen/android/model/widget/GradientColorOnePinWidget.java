/*
 * One-pin widget with a stored color and a default-color flag; it implements plain ColorWidget and
 * takes "color" updates through Widget.updateProperty.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;

public class GradientColorOnePinWidget extends OnePinWidget implements ColorWidget {

    private int color;

    private boolean isDefaultColor = true;

    public GradientColorOnePinWidget(WidgetType widgetType, PinMode pinMode) {
        super(widgetType, pinMode);
        // Marks the color as default until a property update or setDefaultColor(false) clears the
        // flag.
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
