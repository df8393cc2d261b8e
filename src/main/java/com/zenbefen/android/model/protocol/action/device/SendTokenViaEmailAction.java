/*
 * Builds a project-scoped request to email a token, either for the whole project or for one
 * device. With only a project id, the action string is the decimal id and deviceId stays -1. With
 * a device id, the string comes from HardwareMessage.create. Both forms use the same byte code.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class SendTokenViaEmailAction extends ProjectServerAction {

    /**
     * -1 marks the project-only form; it is parcelled like any other value, so it survives a round
     * trip.
     */
    private int deviceId = -1;

    private SendTokenViaEmailAction(Parcel parcel) {
        super(parcel);
        deviceId = parcel.readInt();
    }

    public SendTokenViaEmailAction(int projectId) {
        super(projectId, (byte) 13);
        setActionString(String.valueOf(projectId));
    }

    public SendTokenViaEmailAction(int projectId, int deviceId) {
        super(projectId, (byte) 13);
        this.deviceId = deviceId;
        setActionString(HardwareMessage.create(projectId, deviceId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // This is always written, even when it is -1, so the parcel constructor can read it
        // unconditionally after the superclass fields.
        parcel.writeInt(deviceId);
    }

    public static final Parcelable.Creator<SendTokenViaEmailAction> CREATOR = new Parcelable.Creator<SendTokenViaEmailAction>() {
        @Override
        public SendTokenViaEmailAction[] newArray(int size) {
            return new SendTokenViaEmailAction[size];
        }

        @Override
        public SendTokenViaEmailAction createFromParcel(Parcel in) {
            return new SendTokenViaEmailAction(in);
        }
    };

}
