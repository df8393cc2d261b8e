/*
 * Builds a device-server action that reads one pin's value in a project, optionally for a single
 * device. ActionBodyBuilder produces the request body, and the pin's index and type are copied
 * into fields exposed by getters. Those fields survive a Parcel round trip, written and read as
 * the index followed by the type ordinal.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

public final class ReadValueAction extends DeviceServerAction {

    public static final Parcelable.Creator<ReadValueAction> CREATOR = new Parcelable.Creator<ReadValueAction>() {
        @Override
        public ReadValueAction createFromParcel(Parcel in) {
            return new ReadValueAction(in);
        }

        @Override
        public ReadValueAction[] newArray(int size) {
            return new ReadValueAction[size];
        }
    };

    private final int pinIndex;
    private final PinType pinType;

    public ReadValueAction(Pin pin, int projectId, int deviceId) {
        super((byte) 20, projectId, deviceId);
        ActionBodyBuilder body = new ActionBodyBuilder().projectId(projectId).pin(pin).read();
        // Device ids of zero or below produce a body without any device id.
        if (deviceId > 0) {
            body.deviceId(deviceId);
        }
        setActionString(body.build());
        // The pin must be non-null, since it is handed to the builder and read here.
        pinIndex = pin.getIndex();
        pinType = pin.getType();
    }

    private ReadValueAction(Parcel in) {
        super(in);
        pinIndex = in.readInt();
        int id = in.readInt();
        // -1 marks a null type; other numbers index PinType.values(), so both ends must share that
        // enum order.
        pinType = id == -1 ? null : PinType.values()[id];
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pinIndex);
        dest.writeInt(pinType == null ? -1 : pinType.ordinal());
    }
}
