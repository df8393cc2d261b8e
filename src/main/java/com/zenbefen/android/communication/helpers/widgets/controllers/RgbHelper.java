/*
 * Sets the RGB widget's sizes, copies its settings and resets both its value and its colour.
 */
package com.zenbefen.android.communication.helpers.widgets.controllers;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.RGB;

public final class RgbHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(4, 3);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        RGB rgb = ((RGB) widget);
        RGB copy = new RGB();
        WidgetCopier.copySettings(rgb, copy);
        // The send-on-release and split flags are copied after the settings
        // WidgetCopier.copySettings handles.
        copy.setSendOnReleaseOn(rgb.isSendOnReleaseOn());
        copy.setSplit(rgb.isSplit());
        return copy;
    }

    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        // The base method clears the pin value or values first, then the colour is reset to a
        // fixed constant.
        super.clearWidgetValue(project, widget);
        ((RGB) widget).setColor(0xFF24C48E);
    }

    @Override
    public Size getDefaultSize() {
        // Overrides the base default of Size(8, 9).
        return new Size(6, 4);
    }
}
