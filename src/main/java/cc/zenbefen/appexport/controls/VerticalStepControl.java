/*
 * A vertical step widget: passing VERTICAL_STEP makes StepControl use the vertical layout, and the
 * arrow icons point down for minus and up for plus.
 */
package cc.zenbefen.appexport.controls;

import cc.zenbefen.appexport.esppromon.R;

import com.zenbefen.android.model.enums.WidgetType;

public class VerticalStepControl extends StepControl {

    public VerticalStepControl() {
        super(WidgetType.VERTICAL_STEP);
    }

    @Override
    protected int getArrowRes(boolean isMinus) {
        if (isMinus) {
            return R.drawable.ic_arrow_bottom;
        }
        return R.drawable.ic_arrow_top;
    }
}
