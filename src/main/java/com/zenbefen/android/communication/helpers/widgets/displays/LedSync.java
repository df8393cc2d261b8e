/*
 * Supplies the LED widget's 1 by 1 default size and a copy made of the shared settings alone.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.Led;

public final class LedSync extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(1, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Led destWidget = new Led();
        // No cast is needed, because only the base widget settings are copied.
        WidgetCopier.copySettings(widget, destWidget);
        return destWidget;
    }

}
