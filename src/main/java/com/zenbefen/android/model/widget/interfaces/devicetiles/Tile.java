/*
 * Pairs one device with one template and carries that tile's own split pin, which is serialized
 * under the key "pin"; the transient online flag is runtime state only. DeviceTiles routes values
 * and hardware models to tiles by device id, and the update methods here turn the split pin into a
 * UI pin taken from the model.
 */
package com.zenbefen.android.model.widget.interfaces.devicetiles;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.google.gson.annotations.SerializedName;

public class Tile {

    private int deviceId;

    private int templateId;

    @SerializedName(value = "pin")
    private SplitPin splitPin = new SplitPin();

    private transient boolean online;

    public Tile() {
    }

    public Tile(int deviceId, int templateId) {
        this.deviceId = deviceId;
        this.templateId = templateId;
    }

    /**
     * Builds a new SplitPin from the source's, so the two tiles do not share that object; online
     * is not copied and starts as false.
     */
    public Tile(Tile tile){
        this.deviceId = tile.deviceId;
        this.templateId = tile.templateId;
        this.splitPin = tile.splitPin == null ? null : new SplitPin(tile.splitPin);
    }

    /**
     * Identity is the device and template pair; the split pin and online flag are ignored, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tile tile = (Tile) o;

        if (deviceId != tile.deviceId) return false;
        return templateId == tile.templateId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public SplitPin getSplitPin() {
        return splitPin;
    }

    public int getTemplateId() {
        return templateId;
    }

    @Override
    public int hashCode() {
        // For device 2 and template 5, the hash is 31*2+5 = 67.
        int result = deviceId;
        result = 31 * result + templateId;
        return result;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Sets the UI pin to whatever the model returns, without the null check that updateByPinType
     * makes; a tile with no split pin is skipped.
     */
    public void update(HardwareModel targetModel) {
        if (splitPin != null) {
            Pin pin = targetModel.getPin(splitPin.getPin(), splitPin.getPinType());
            splitPin.setUiPin(pin);
        }
    }

    public void updateByPinType(HardwareModel targetModel, PinType pinType) {
        // Acts only on a split pin of the given type, and keeps the old UI pin when the model
        // returns null.
        if (splitPin != null && splitPin.getPinType() == pinType) {
            Pin pin = targetModel.getPin(splitPin.getPin(), splitPin.getPinType());
            if (pin != null) {
                splitPin.setUiPin(pin);
            }
        }
    }
}
