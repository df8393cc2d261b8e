/*
 * Image widget holding an image id and color settings through the GradientColorWidget accessors: a
 * color, whether the default color is used, and whether the color is overlaid. It starts with the
 * default color on, overlay off and color 0, at a 4x3 size.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.GradientColorWidget;
import com.zenbefen.android.model.widget.NoPinWidget;

public class Image extends NoPinWidget implements GradientColorWidget {

    private String imageId;
    /**
     * Starts true while color is still 0, so both setDefaultColor(false) and setColor are needed
     * to apply a custom color.
     */
    private boolean isDefaultColor = true;
    private boolean isColorOverlay = false;
    private int color;

    public Image() {
        super(WidgetType.IMAGE, PinMode.OUT);
        setWidth(4);
        setHeight(3);
    }

    @Override
    public int getColor() {
        return color;
    }

    public String getImageId() {
        return imageId;
    }

    public boolean isColorOverlay() {
        return isColorOverlay;
    }

    @Override
    public boolean isDefaultColor() {
        return isDefaultColor;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    public void setColorOverlay(boolean colorOverlay) {
        isColorOverlay = colorOverlay;
    }

    @Override
    public void setDefaultColor(boolean defaultColor) {
        isDefaultColor = defaultColor;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

}
