/*
 * Helper for the serial Bluetooth variant: a 2 by 1 size, a blank widget as the copy, and the name
 * reset when the value is cleared.
 */
package com.zenbefen.android.communication.converters.other;

import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;

public final class BluetoothSerialConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        return new BluetoothSerial();
    }

    /**
     * Clearing only nulls the name; the project argument is not used.
     */
    @Override
    public void clearWidgetValue(Project project, Widget widget) {
        ((BluetoothSerial) widget).setName(null);
    }
}
