/*
 * Bluetooth serial widget model that stores only a device name and a 2x1 default size. isSame
 * always returns false, so no pin message is matched to it. setValue, update and updateByPinType
 * all leave it unchanged.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.TargetWidget;

public final class BluetoothSerial extends TargetWidget {

    /**
     * Null until setName is called.
     */
    private String name;

    public BluetoothSerial() {
        super(WidgetType.BLUETOOTH_SERIAL, PinMode.OUT);
        setWidth(2);
        setHeight(1);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isSame(int id, PinType type, int pin, boolean isFromHistory) {
        return false;
    }

    @Override
    public void setValue(int id, PinType type, int pin, String value, boolean isFromHistory) {
    }

    @Override
    public void update(HardwareModel model) {
    }

    @Override
    public void updateByPinType(HardwareModel model, PinType pinType) {
    }
}
