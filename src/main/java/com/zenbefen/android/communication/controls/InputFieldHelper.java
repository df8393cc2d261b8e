/*
 * Supplies the input-field widget's default grid size of four by one and builds its copies; a copy
 * is a fresh InputField that receives only what WidgetCopier.copySettings transfers, with no
 * further field set here.
 */
package com.zenbefen.android.communication.controls;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.InputField;

public class InputFieldHelper extends WidgetHelper {

    @Override
    public Size getSize() {
        // Default footprint on the dashboard grid: four cells wide, one high.
        return new Size(4, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        InputField newWidget = new InputField();
        WidgetCopier.copySettings(widget, newWidget);

        return newWidget;
    }

}
