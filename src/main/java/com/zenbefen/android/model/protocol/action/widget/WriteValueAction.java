/*
 * Builds a device-server action that writes a value to a widget's pin on the device the widget
 * targets. The two shorter constructors supply the widget's current value and its UI pin before
 * reaching the main one. The main constructor builds the request body and may swap the pin-type
 * code for PWM or analog-as-digital widgets. Widget, pin and value details are kept in fields,
 * while the immediate flag is set only afterwards through setImmediate; all of them are parcelled
 * after the superclass state.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.TargetWidget;
import com.zenbefen.android.model.widget.controllers.Button;

public final class WriteValueAction extends DeviceServerAction {

    public static final Parcelable.Creator<WriteValueAction> CREATOR = new Parcelable.Creator<WriteValueAction>() {
        @Override
        public WriteValueAction createFromParcel(Parcel in) {
            return new WriteValueAction(in);
        }

        @Override
        public WriteValueAction[] newArray(int size) {
            return new WriteValueAction[size];
        }
    };

    /**
     * No constructor sets this, so it stays false until setImmediate is called, and it never
     * enters the request body.
     */
    private boolean immediate;

    private int pinIndex;
    private PinType pinType;

    private int widgetId;
    private WidgetType widgetType;

    private String value;

    public WriteValueAction(OnePinWidget widget, int projectId) {
        this(widget, widget.getValue(), projectId);
    }

    public WriteValueAction(OnePinWidget widget, String value, int projectId) {
        this(widget, value, widget.getUiPin(), projectId);
    }

    public WriteValueAction(TargetWidget widget, String value, Pin pin, int projectId) {
        // The widget's target id becomes the device id, which getDeviceId returns below.
        super((byte) 20, projectId, widget.getTargetId());
        this.value = value;
        this.widgetType = widget.getType();
        this.widgetId = widget.getId();
        ActionBodyBuilder body = new ActionBodyBuilder();
        body.projectId(projectId)
                .pin(pin)
                .value(value)
                .write();
        int deviceId = getDeviceId();
        // Only positive device ids are added to the body.
        if (deviceId > 0) {
            body.deviceId(deviceId);
        }

        // With a null pin, pinIndex stays 0, pinType stays null and no type code is changed.
        if (pin != null) {
            PinType pinType = pin.getType();
            pinIndex = pin.getIndex();
            this.pinType = pinType;

            //Check for pwm
            if (widgetType.isPWMSupported() && pinType == PinType.DIGITAL && pin.isPWM()) {
                // A PWM-capable digital pin on a widget type that supports PWM is sent with the
                // analog code; the pinType field still records DIGITAL, so only the code sent
                // changes.
                if (widget instanceof Button) {
                    //Button is only case when we know for sure
                    Button button = (Button) widget;
                    // For a Button, PWM is assumed only when high or low lies outside 0 and 1:
                    // high 255 with low 0 switches to analog, while high 1 with low 0 stays
                    // digital.
                    if ((button.getHigh() != 0 && button.getHigh() != 1)
                            || (button.getLow() != 0 && button.getLow() != 1)) {
                        //High and Low values are not 0 or 1. So it's pwm
                        body.pinType(PinType.ANALOG.code);
                    }
                } else {
                    //Otherwise for simplicity it will be pwm
                    body.pinType(PinType.ANALOG.code);
                }
            } else if (widgetType.isAnalogAsDigitalSupported() && pinType == PinType.ANALOG) {
                // An analog pin on a widget type that allows analog-as-digital is sent with the
                // digital code.
                body.pinType(PinType.DIGITAL.code);
            }
        }

        setActionString(body.build());
    }

    protected WriteValueAction(Parcel in) {
        super(in);
        this.widgetId = in.readInt();
        int id = in.readInt();
        // Fields are read in exactly the order writeToParcel writes them: widget id, widget type
        // ordinal, immediate byte, pin index, pin type ordinal, value; -1 stands for a null enum.
        this.widgetType = id == -1 ? null : WidgetType.values()[id];
        this.immediate = in.readByte() != 0;
        this.pinIndex = in.readInt();
        id = in.readInt();
        this.pinType = id != -1 ? PinType.values()[id] : null;
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    public String getValue() {
        return value;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.widgetId);
        dest.writeInt(this.widgetType == null ? -1 : this.widgetType.ordinal());
        dest.writeByte(this.immediate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pinIndex);
        dest.writeInt(this.pinType != null ? this.pinType.ordinal() : -1);
        dest.writeString(this.value);
    }

}
