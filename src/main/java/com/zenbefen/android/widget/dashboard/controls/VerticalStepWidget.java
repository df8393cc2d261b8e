/*
 * Vertical step control: increment uses the bottom arrow drawable and decrement the top one.
 */
package com.zenbefen.android.widget.dashboard.controls;

import com.zenbefen.android.AppResources.DrawableIds;
import com.zenbefen.android.model.enums.WidgetType;

public class VerticalStepWidget extends StepWidget {

    public VerticalStepWidget() {
        super(WidgetType.VERTICAL_STEP);
    }

    @Override
    protected int getArrowResId(boolean isIncrement) {
        return isIncrement ? DrawableIds.ic_arrow_bottom : DrawableIds.ic_arrow_top;
    }
}
