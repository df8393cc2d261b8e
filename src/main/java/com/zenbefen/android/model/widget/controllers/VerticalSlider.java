/*
 * A Slider built with the VERTICAL_SLIDER type and a 1x3 size; every other default comes from
 * Slider.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * VerticalSlider widget class.
 */
public class VerticalSlider extends Slider {

    public VerticalSlider() {
        super(WidgetType.VERTICAL_SLIDER);

        setWidth(1);
        setHeight(3);
    }

}
