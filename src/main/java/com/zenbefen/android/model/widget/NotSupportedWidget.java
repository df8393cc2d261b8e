/*
 * Keeps a widget's properties as raw JSON elements in a string-keyed map, mirroring x, y and the
 * pin index into it as they are set. It never matches a pin and ignores pin values. update and
 * updateByPinType still resolve a UI pin from the stored pin and pinType, and one for each stored
 * SplitPin.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;

public class NotSupportedWidget extends TargetWidget {

    private int pin;
    private PinType pinType;

    private SplitPin[] pins;

    /**
     * The keys written here are "x", "y" and "pin"; addValue can store any key, and a repeated key
     * overwrites the earlier element.
     */
    private HashMap<String, JsonElement> values = new HashMap<>();

    public void addValue(String key, JsonElement jsonElement) {
        values.put(key, jsonElement);
    }

    public SplitPin[] getPins() {
        return pins;
    }

    public Pin getUiPin() {
        return uiPin;
    }

    /**
     * Transient, so it is not serialized; it stays null until update or updateByPinType resolves
     * it.
     */
    private transient Pin uiPin;

    public HashMap<String, JsonElement> getValues() {
        return values;
    }

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pinIndex, boolean fuzzyEqual) {
        return false;
    }

    public void setIndex(int index) {
        values.put("pin", new JsonPrimitive(index));
    }

    /**
     * Overrides only to make setType public, since Widget declares it protected.
     */
    @Override
    public void setType(WidgetType type) {
        super.setType(type);
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pinIndex, String value, boolean fuzzyEqual) {
    }

    @Override
    public void setX(int x) {
        super.setX(x);
        values.put("x", new JsonPrimitive(x));
    }

    @Override
    public void setY(int y) {
        super.setY(y);
        values.put("y", new JsonPrimitive(y));
    }

    @Override
    public void update(HardwareModel hardwareModel) {
        uiPin = hardwareModel.getPin(pin, pinType);

        if (pins != null && pins.length > 0) {
            for (SplitPin splitPin : pins) {
                splitPin.setUiPin(hardwareModel.getPin(splitPin.getPin(), splitPin.getPinType()));
            }
        }
    }

    @Override
    public void updateByPinType(HardwareModel hardwareModel, PinType pinType) {
        // A different pin type clears the main UI pin, but split pins of another type keep their
        // previous UI pin.
        if (this.pinType == pinType) {
            uiPin = hardwareModel.getPin(pin, this.pinType);
        } else {
            uiPin = null;
        }

        if (pins != null && pins.length > 0) {
            for (SplitPin splitPin : pins) {
                PinType pinTypeTemp = splitPin.getPinType();
                if (pinTypeTemp == pinType) {
                    splitPin.setUiPin(hardwareModel.getPin(splitPin.getPin(), pinTypeTemp));
                }
            }
        }
    }
}
