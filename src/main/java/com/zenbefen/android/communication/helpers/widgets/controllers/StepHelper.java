/*
 * Sets the step widget's size, copies its settings and resets its value; VerticalStepHelper
 * extends it.
 */
package com.zenbefen.android.communication.helpers.widgets.controllers;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Step;

public class StepHelper extends WidgetHelper {

    public StepHelper() {
    }

    @Override
    public Size getSize() {
        return new Size(4, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Step step = ((Step) widget);
        Step copy = new Step();
        WidgetCopier.copySettings(step, copy);
        // The step amount and the loop and arrows flags are copied after the settings
        // WidgetCopier.copySettings handles.
        copy.setStep(step.getStep());
        copy.setLoopOn(step.isLoopOn());
        copy.setArrowsOn(step.isArrowsOn());
        return copy;
    }

    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        Step step = ((Step) widget);
        // With range mapping on, the value resets to the PWM minimum of the hardware model for the
        // step's target. If no model is found it resets to "0". Otherwise it resets to the step's
        // own min; for example min 3 gives "3".
        if (step.isRangeMappingOn()) {
            HardwareModel model = project.getModelByTargetId(step.getTargetId());
            int pwmMin;
            if (model != null) {
                pwmMin = model.getPwmMin();
                step.setValue(String.valueOf(pwmMin));
            } else {
                step.setValue("0");
            }
        } else {
            int min = step.getMin();
            step.setValue(String.valueOf(min));
        }
    }

}
