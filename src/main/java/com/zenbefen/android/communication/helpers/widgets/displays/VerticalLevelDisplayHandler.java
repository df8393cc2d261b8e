/*
 * Handles the vertical level display on top of LevelSync: it reports a 1 by 3 size, and copies a
 * widget by taking the common settings through WidgetCopier and then the axis-flip flag, the one
 * type-specific field copied.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.VerticalLevelDisplay;

public final class VerticalLevelDisplayHandler extends LevelSync {

    @Override
    public Size getSize() {
        return new Size(1, 3);
    }

    @Override
    public Widget copyWidget(Widget w) {
        VerticalLevelDisplay src = (VerticalLevelDisplay) w;
        VerticalLevelDisplay newWidget = new VerticalLevelDisplay();

        WidgetCopier.copySettings(src, newWidget);

        newWidget.setAxisFlipOn(src.isAxisFlipOn());

        return newWidget;
    }

}
