/*
 * Helper for bridge widgets with a 2 by 1 size. Copying returns a new Bridge without reading the
 * source, so no settings carry over.
 */
package com.zenbefen.android.communication.converters.other;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bridge;

public final class BridgeConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        return new Bridge();
    }
}
