/*
 * Handles the value display widget: it reports a 2 by 1 size, and copies a widget by creating a
 * fresh ValueDisplay that receives only the common settings through WidgetCopier, with no
 * type-specific fields.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.ValueDisplay;

public final class ValueDisplayHandler extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget w) {
        ValueDisplay newWidget = new ValueDisplay();
        WidgetCopier.copySettings(w, newWidget);
        return newWidget;
    }

}
