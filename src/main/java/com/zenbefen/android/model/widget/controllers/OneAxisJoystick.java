/*
 * Describes a single-axis joystick that writes to one output pin. By default it is 5x4 and white,
 * with auto-return and horizontal orientation both on, and the two flags are stored through plain
 * getters and setters.
 */
package com.zenbefen.android.model.widget.controllers;

import android.graphics.Color;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;

/**
 * OneAxisJoystick widget class.
 */
public final class OneAxisJoystick extends ColorRangedOnePinWidget {

    public static final boolean DEFAULT_HORIZONTAL = true;
    public static final boolean DEFAULT_AUTORETURN = true;

    /**
     * Starts as DEFAULT_AUTORETURN (true). Nothing in this class acts on it.
     */
    private boolean autoReturn;
    private boolean horizontal;

    public OneAxisJoystick() {
        super(WidgetType.ONE_AXIS_JOYSTICK, PinMode.OUT);

        setWidth(5);
        setHeight(4);

        setColor(Color.WHITE);

        autoReturn = DEFAULT_AUTORETURN;
        horizontal = DEFAULT_HORIZONTAL;
    }

    public boolean isAutoReturn() {
        return autoReturn;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setAutoReturn(boolean autoReturn) {
        this.autoReturn = autoReturn;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

}
