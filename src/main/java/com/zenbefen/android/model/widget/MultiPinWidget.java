/*
 * Binds a widget to a fixed number of pin slots, each a SplitPin holding a pin binding, range,
 * value and resolved UI pin. update and updateByPinType resolve the slots' UI pins through a
 * HardwareModel. isActive, isSame and setValue then read the slots to tell whether the widget is
 * attached and which slots an incoming value feeds. pinsCount is transient, and
 * checkForWrongPinsCount rebuilds the slot array when its length no longer matches that count.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;

import java.util.Arrays;

public abstract class MultiPinWidget extends TargetWidget {

    private SplitPin[] pins;
    /**
     * Transient, so serializers that skip transient fields, Gson by default among them, leave it
     * out; the constructor sets it from its argument.
     */
    private transient int pinsCount;

    public MultiPinWidget(WidgetType widgetType, PinMode pinMode, int pinsCount) {
        super(widgetType, pinMode);
        this.pinsCount = pinsCount;
        // Every slot gets its own SplitPin, so no slot starts null.
        this.pins = new SplitPin[pinsCount];

        for (int i = 0; i < pinsCount; i++) {
            this.pins[i] = new SplitPin();
        }
    }

    /**
     * Leaves the slots alone when the array already has pinsCount entries; otherwise it replaces
     * all of them with fresh SplitPins, losing earlier bindings and values. With a non-null
     * hardware model, each new slot's range is set to the model's PWM minimum and maximum; e.g.
     * pinsCount 3 and a stored array of length 1 yield three new slots.
     */
    public void checkForWrongPinsCount(HardwareModel hardwareModel) {
        if (pins.length != pinsCount) {
            //recreate pins with the expected amount
            this.pins = new SplitPin[pinsCount];
            for (int i = 0; i < pinsCount; i++) {
                this.pins[i] = new SplitPin();
                if (hardwareModel != null) {
                    pins[i].setMin(hardwareModel.getPwmMin());
                    pins[i].setMax(hardwareModel.getPwmMax());
                }
            }

        }
    }

    /**
     * An index outside the pins array throws ArrayIndexOutOfBoundsException, as in every
     * index-based accessor here.
     */
    public SplitPin getPin(int index) {
        return pins[index];
    }

    public int getPinIndex(int index) {
        return pins[index].getPin();
    }

    public int getPinMax(int index) {
        return pins[index].getMax();
    }

    public int getPinMin(int index) {
        return pins[index].getMin();
    }

    public PinType getPinType(int index) {
        return pins[index].getPinType();
    }

    public int getPinsCount() {
        return pinsCount;
    }

    public Pin getUiPin(int index) {
        return pins[index].getUiPin();
    }

    public String getValue(int index) {
        return pins[index].getValue();
    }

    @Override
    public boolean isActive() {
        // True once any slot has a resolved UI pin; false when there are no slots.
        boolean hasPins = false;
        for (int i = 0; i < getPinsCount(); i++) {
            if (getUiPin(i) != null) {
                hasPins = true;
                break;
            }
        }
        return hasPins;
    }

    public boolean isRangeMappingOn(int index) {
        return pins[index].isRangeMappingOn();
    }

    public abstract boolean isSplit();

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pinIndex, boolean fuzzyEqual) {
        // Transparent widgets and widgets bound to another device never match.
        if (isPinTransparent() || getTargetId() != deviceId) {
            return false;
        }

        int pinsCount = getPinsCount();
        for (int i = 0; i < pinsCount; i++) {
            if (pinType == getPinType(i) && pinIndex == getPinIndex(i)) {
                return true;
            }
            // Fuzzy matching lets an ANALOG query match a DIGITAL slot with the same index when
            // the widget type supports PWM. It also lets a DIGITAL query match an ANALOG slot when
            // the type supports analog-as-digital; e.g. (ANALOG, 5) on a PWM type matches a
            // DIGITAL 5 slot.
            if (fuzzyEqual) {
                WidgetType widgetType = this.getType();
                if (widgetType.isPWMSupported() && pinType == PinType.ANALOG) {
                    if (PinType.DIGITAL == getPinType(i) && pinIndex == getPinIndex(i)) {
                        return true;
                    }
                } else if (widgetType.isAnalogAsDigitalSupported() && pinType == PinType.DIGITAL) {
                    if (PinType.ANALOG == getPinType(i) && pinIndex == getPinIndex(i)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setPinMax(int index, int value) {
        pins[index].setMax(value);
    }

    public void setPinMin(int index, int value) {
        pins[index].setMin(value);
    }

    public void setRangeMappingOn(int index, boolean isOn) {
        pins[index].setRangeMappingOn(isOn);
    }

    public void setUiPin(int index, Pin uiPin) {
        pins[index].setUiPin(uiPin);
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pinIndex, String value, boolean fuzzyEqual) {
        int valueIndex = 0;

        int pinsCount = getPinsCount();
        // Matching slots take the split parts in slot order: if slots 0 and 2 match and there are
        // two parts, slot 0 gets the first and slot 2 the second. Extra parts are ignored, and
        // once the parts run out the loop stops, leaving later matching slots unchanged.
        String[] values = HardwareMessage.split(value);
        for (int i = 0; i < pinsCount; i++) {
            if (pinType == getPinType(i) && pinIndex == getPinIndex(i)) {
                setValue(i, values[valueIndex]);
                valueIndex++;
                if (valueIndex >= values.length) {
                    break;
                }
            } else {
                // The fuzzy rules mirror isSame and apply only to slots that did not match
                // exactly.
                if (fuzzyEqual) {
                    WidgetType widgetType = this.getType();
                    if (widgetType.isPWMSupported() && pinType == PinType.ANALOG) {
                        if (PinType.DIGITAL == getPinType(i) && pinIndex == getPinIndex(i)) {
                            setValue(i, values[valueIndex]);
                            valueIndex++;
                            if (valueIndex >= values.length) {
                                break;
                            }
                        }
                    } else if (widgetType.isAnalogAsDigitalSupported() && pinType == PinType.DIGITAL) {
                        if (PinType.ANALOG == getPinType(i) && pinIndex == getPinIndex(i)) {
                            setValue(i, values[valueIndex]);
                            valueIndex++;
                            if (valueIndex >= values.length) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void setValue(int index, String value) {
        pins[index].setValue(value);
    }

    @Override
    public String toString() {
        return super.toString() + "\nMultiPinWidget{" +
                "pins=" + Arrays.toString(pins) +
                ", pinsCount=" + pinsCount +
                '}';
    }

    @Override
    public void update(HardwareModel hardwareModel) {
        int pinsCount = getPinsCount();
        if (pinsCount > 0) {
            // Each slot is looked up by its stored index and type, and the result replaces its
            // previous UI pin.
            for (int i = 0; i < pinsCount; i++) {
                setUiPin(i, hardwareModel.getPin(getPinIndex(i), getPinType(i)));
            }
        }
    }

    @Override
    public void updateByPinType(HardwareModel hardwareModel, PinType pinType) {
        int pinsCount = getPinsCount();
        if (pinsCount > 0) {
            for (int i = 0; i < pinsCount; i++) {
                PinType pinTypeTemp = getPinType(i);
                // Slots of another type are cleared to null, so isActive turns false when no slot
                // has this type.
                if (pinTypeTemp == pinType) {
                    setUiPin(i, hardwareModel.getPin(getPinIndex(i), pinTypeTemp));
                } else {
                    setUiPin(i, null);
                }
            }
        }
    }
}
