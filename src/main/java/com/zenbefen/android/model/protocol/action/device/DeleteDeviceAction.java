/*
 * Builds a project-scoped action that deletes one device, combining the project id and device id
 * through HardwareMessage.create into the action string. The device id is also kept in a field for
 * getDeviceId and is parcelled after the superclass state.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class DeleteDeviceAction extends ProjectServerAction {

    private int deviceId;

    private DeleteDeviceAction(Parcel parcel) {
        super(parcel);
        // This is read after super(parcel) so the order matches writeToParcel, which writes the
        // superclass state before deviceId.
        this.deviceId = parcel.readInt();
    }

    public DeleteDeviceAction(int projectId, int deviceId) {
        super(projectId, (byte) 44);
        setActionString(HardwareMessage.create(projectId, deviceId));
        this.deviceId = deviceId;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written.
        return 0;
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(deviceId);
    }

    public static final Parcelable.Creator<DeleteDeviceAction> CREATOR = new Parcelable.Creator<DeleteDeviceAction>() {
        @Override
        public DeleteDeviceAction[] newArray(int size) {
            return new DeleteDeviceAction[size];
        }

        @Override
        public DeleteDeviceAction createFromParcel(Parcel in) {
            return new DeleteDeviceAction(in);
        }
    };

}
