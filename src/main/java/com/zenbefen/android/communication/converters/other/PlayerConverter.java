/*
 * Helper for player widgets with an 8 by 2 size; copying builds a new Player holding only the
 * shared settings.
 */
package com.zenbefen.android.communication.converters.other;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Player;

public class PlayerConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(8, 2);
    }

    /**
     * No cast is made, so any Widget is accepted as the source.
     */
    @Override
    public Widget copyWidget(Widget widget) {
        Player player = new Player();
        WidgetCopier.copySettings(widget, player);
        return player;
    }

}
