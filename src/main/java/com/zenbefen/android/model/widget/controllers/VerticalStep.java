/*
 * A Step built with the VERTICAL_STEP type and a 2x2 size, keeping all other Step defaults.
 */
package com.zenbefen.android.model.widget.controllers;

import com.zenbefen.android.model.enums.WidgetType;

/**
 * Vertical step widget.
 */
public class VerticalStep extends Step {

    public VerticalStep() {
        super(WidgetType.VERTICAL_STEP);
        setWidth(2);
        setHeight(2);
    }

}
