/*
 * Supplies the labeled value display's 4 by 1 default size, a separate 2 by 1 display size, and a
 * copy carrying value formatting and text alignment.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LabeledValueDisplay;

public final class LabeledValueSync extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(4, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        LabeledValueDisplay source = (LabeledValueDisplay) widget;
        LabeledValueDisplay destWidget = new LabeledValueDisplay();
        WidgetCopier.copySettings(source, destWidget);
        destWidget.setValueFormatting(source.getValueFormatting());
        destWidget.setTextAlignment(source.getTextAlignment());
        // Formatting and alignment are the only fields copied beyond the shared settings.
        return destWidget;
    }

    @Override
    public Size getDisplaySize() {
        return new Size(2, 1);
    }

}
