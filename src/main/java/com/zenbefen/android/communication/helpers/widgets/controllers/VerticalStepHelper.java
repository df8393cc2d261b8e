/*
 * Copies the vertical step widget's settings, step amount and loop and arrows flags, and gives it
 * a fixed Size(2, 2). clearWidgetValue is inherited unchanged from StepHelper, so it resets the
 * value the same way: to the PWM minimum, "0" or the step's min.
 */
package com.zenbefen.android.communication.helpers.widgets.controllers;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.VerticalStep;

public final class VerticalStepHelper extends StepHelper {

    @Override
    public Size getSize() {
        return new Size(2, 2);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        VerticalStep step = ((VerticalStep) widget);
        VerticalStep copy = new VerticalStep();
        WidgetCopier.copySettings(step, copy);
        copy.setStep(step.getStep());
        copy.setLoopOn(step.isLoopOn());
        copy.setArrowsOn(step.isArrowsOn());
        return copy;
    }
}
