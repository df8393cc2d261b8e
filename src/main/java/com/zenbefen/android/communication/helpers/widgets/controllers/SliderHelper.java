/*
 * Sets the horizontal slider's size, copies its settings and resets its value;
 * VerticalSliderHelper extends it.
 */
package com.zenbefen.android.communication.helpers.widgets.controllers;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Slider;

public class SliderHelper extends WidgetHelper {

    public SliderHelper() {
    }

    @Override
    public Size getSize() {
        return new Size(4, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Slider slider = ((Slider) widget);
        Slider copy = new Slider();
        WidgetCopier.copySettings(slider, copy);
        copy.setSendOnReleaseOn(slider.isSendOnReleaseOn());
        return copy;
    }

    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        Slider slider = ((Slider) widget);
        // With range mapping on, the value resets to the PWM minimum of the hardware model for the
        // slider's target. If no model is found it resets to "0". With range mapping off, it
        // resets to the slider's own min; for example min 10 gives "10".
        if (slider.isRangeMappingOn()) {
            HardwareModel model = project.getModelByTargetId(slider.getTargetId());
            int pwmMin;
            if (model != null) {
                pwmMin = model.getPwmMin();
                slider.setValue(String.valueOf(pwmMin));
            } else {
                slider.setValue("0");
            }
        } else {
            int min = slider.getMin();
            slider.setValue(String.valueOf(min));
        }
    }

}
