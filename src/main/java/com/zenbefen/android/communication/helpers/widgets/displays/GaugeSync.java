/*
 * Supplies the gauge widget's 4 by 3 default size and a copy that carries the base settings plus
 * the value formatting.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Gauge;

public final class GaugeSync extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(4, 3);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Gauge source = (Gauge) widget;
        Gauge destWidget = new Gauge();
        WidgetCopier.copySettings(source, destWidget);
        // Only the formatting is set beyond the shared settings.
        destWidget.setValueFormatting(source.getValueFormatting());
        return destWidget;
    }

}
