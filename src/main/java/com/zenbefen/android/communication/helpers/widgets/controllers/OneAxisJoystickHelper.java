/*
 * Sets the one-axis joystick's size and copies its settings; every other behaviour comes from the
 * WidgetHelper defaults.
 */
package com.zenbefen.android.communication.helpers.widgets.controllers;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.OneAxisJoystick;

public final class OneAxisJoystickHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(5, 4);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        OneAxisJoystick joystick = ((OneAxisJoystick) widget);
        OneAxisJoystick copy = new OneAxisJoystick();
        // After the settings WidgetCopier.copySettings handles, the auto-return and horizontal
        // flags are copied.
        WidgetCopier.copySettings(joystick, copy);
        copy.setAutoReturn(joystick.isAutoReturn());
        copy.setHorizontal(joystick.isHorizontal());
        return copy;
    }

}
