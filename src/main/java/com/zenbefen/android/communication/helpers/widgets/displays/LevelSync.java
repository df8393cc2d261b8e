/*
 * Supplies the level display's 3 by 1 default size and a copy that carries the shared settings
 * plus the axis flip flag.
 */
package com.zenbefen.android.communication.helpers.widgets.displays;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LevelDisplay;

public class LevelSync extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(3, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        LevelDisplay source = (LevelDisplay) widget;
        LevelDisplay destWidget = new LevelDisplay();
        WidgetCopier.copySettings(source, destWidget);
        // The axis flip flag is the only field copied beyond the shared settings.
        destWidget.setAxisFlipOn(source.isAxisFlipOn());
        return destWidget;
    }

}
