/*
 * Models a 1x1 LED widget bound to one input pin; the public constructor goes through the private
 * one so the color defaults to white.
 */
package com.zenbefen.android.model.widget.displays;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.GradientColorOnePinWidget;

public final class Led extends GradientColorOnePinWidget {

    public Led() {
        this(Color.WHITE);
    }

    private Led(int color) {
        super(WidgetType.LED, PinMode.IN);
        setWidth(1);
        setHeight(1);
        setColor(color);
    }

}
