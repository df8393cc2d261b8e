/*
 * Binds a widget to one hardware pin. The serialized fields pin, pinType and pwmMode record the
 * binding, and the transient uiPin holds the resolved Pin; setUiPin keeps the two in step. update
 * and updateByPinType resolve uiPin from the stored index and type through a HardwareModel.
 * isActive and isSame read only uiPin, and the latest value string is kept in value.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;

public abstract class OnePinWidget extends TargetWidget {

    private PinType pinType;
    /**
     * -1 marks an unbound pin; setUiPin(null) sets it back to -1.
     */
    private int pin = -1;
    private String value;
    private boolean pwmMode;

    private transient Pin uiPin;

    protected OnePinWidget() {
        super();
    }

    public OnePinWidget(WidgetType widgetType, PinMode pinMode) {
        super(widgetType, pinMode);
    }

    public OnePinWidget(WidgetType widgetType, PinMode pinMode, int w, int h) {
        super(widgetType, pinMode, w, h);
    }

    public int getPin() {
        return pin;
    }

    public PinType getPinType() {
        return pinType;
    }

    public Pin getUiPin() {
        return uiPin;
    }

    public final String getValue() {
        return value;
    }

    @Override
    public boolean isActive() {
        return uiPin != null;
    }

    public boolean isPwmMode() {
        return pwmMode;
    }

    @Override
    public boolean isSame(int deviceId, PinType pinType, int pinIndex, boolean fuzzyEqual) {
        // Transparent widgets and widgets bound to another device never match. Matching uses the
        // resolved uiPin, so a widget that is not yet resolved never matches.
        if (isPinTransparent() || getTargetId() != deviceId) {
            return false;
        }

        if (uiPin != null && uiPin.getType() == pinType && uiPin.getIndex() == pinIndex) {
            return true;
        }
        // Example: a query for (ANALOG, 4) on a type that supports PWM matches a uiPin of DIGITAL
        // 4; a DIGITAL query matches an ANALOG uiPin only when the type supports
        // analog-as-digital.
        if (fuzzyEqual) {
            WidgetType widgetType = getType();
            if (widgetType.isPWMSupported() && pinType == PinType.ANALOG) {
                if (uiPin != null && uiPin.getType() == PinType.DIGITAL && uiPin.getIndex() == pinIndex) {
                    return true;
                }
            } else if (widgetType.isAnalogAsDigitalSupported() && pinType == PinType.DIGITAL) {
                if (uiPin != null && uiPin.getType() == PinType.ANALOG && uiPin.getIndex() == pinIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setPinMode(PinMode pinMode) {
        this.pinMode = pinMode;
    }

    public void setUiPin(Pin uiPin) {
        this.uiPin = uiPin;

        // Clearing the UI pin also resets the stored binding, so a later update looks up pin -1
        // with a null type.
        if (uiPin == null) {
            this.pin = -1;
            this.pinType = null;
            this.pwmMode = false;
        } else {
            this.pin = uiPin.getIndex();
            this.pinType = uiPin.getType();
            this.pwmMode = uiPin.isPWM();
        }
    }

    /**
     * Stores the value without checking the device or pin arguments.
     */
    @Override
    public void setValue(int deviceId, PinType pinType, int pinIndex, String value, boolean fuzzyEqual) {
        this.value = value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return super.toString() + "\nOnePinWidget{" +
                "pinMode=" + pinMode +
                ", pinType=" + pinType +
                ", pin=" + pin +
                ", uiPin=" + uiPin +
                '}';
    }

    @Override
    public void update(HardwareModel hardwareModel) {
        setUiPin(hardwareModel.getPin(pin, pinType));
    }

    @Override
    public void updateByPinType(HardwareModel hardwareModel, PinType pinType) {
        // When the types differ, uiPin and the stored binding are left as they are.
        if (this.pinType == pinType) {
            setUiPin(hardwareModel.getPin(pin, this.pinType));
        }
    }

    @Override
    public void updateProperty(String propertyString, String value) {
        super.updateProperty(propertyString, value);

        if ("value".equals(propertyString)) {
            this.value = value;
        }
    }

}
