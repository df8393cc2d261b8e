/*
 * Helper for Bluetooth widgets with a 2 by 1 size. Copying yields a blank Bluetooth widget, and
 * clearing the value drops the stored name.
 */
package com.zenbefen.android.communication.converters.other;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.Bluetooth;

public final class BluetoothConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    /**
     * The source is never read, so the copy carries none of its settings.
     */
    @Override
    public Widget copyWidget(Widget widget) {
        return new Bluetooth();
    }

    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        ((Bluetooth) widget).setName(null);
    }
}
