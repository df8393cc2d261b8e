/*
 * Sets the button widget's size, copies its settings and resets its value.
 */
package com.zenbefen.android.communication.helpers.widgets.controllers;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;

public final class ButtonHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 2);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Button button = ((Button) widget);
        Button copy = new Button();
        // After the settings that WidgetCopier.copySettings handles, the high and low values, push
        // mode and both labels are copied one by one.
        WidgetCopier.copySettings(button, copy);
        copy.setHigh(button.getHigh());
        copy.setLow(button.getLow());
        copy.setPushMode(button.isPushMode());
        copy.setOffLabel(button.getOffLabel());
        copy.setOnLabel(button.getOnLabel());
        return copy;
    }

    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        // Sets the value to the low setting as a decimal string, for example low 0 gives "0". It
        // does not call the base clearWidgetValue, so only this value changes.
        Button button = ((Button) widget);
        int min = button.getLow();
        button.setValue(String.valueOf(min));
    }
}
