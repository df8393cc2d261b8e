/*
 * Copies the vertical slider's settings and gives it a fixed Size(1, 3). clearWidgetValue is
 * inherited unchanged from SliderHelper, so it resets the value the same way as the horizontal
 * slider: to the PWM minimum, "0" or the slider's min.
 */
package com.zenbefen.android.communication.helpers.widgets.controllers;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.VerticalSlider;

public final class VerticalSliderHelper extends SliderHelper {

    @Override
    public Size getSize() {
        return new Size(1, 3);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        VerticalSlider slider = ((VerticalSlider) widget);
        VerticalSlider copy = new VerticalSlider();
        WidgetCopier.copySettings(slider, copy);
        copy.setSendOnReleaseOn(slider.isSendOnReleaseOn());
        return copy;
    }

}
