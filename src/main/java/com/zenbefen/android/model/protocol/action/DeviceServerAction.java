/*
 * Extends a project-scoped action with a device id, which is written to a Parcel after the
 * parent's fields and read back in that same order.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

/**
 * No CREATOR is declared here, so only subclasses that supply one can be rebuilt from a Parcel.
 */
@SuppressLint("ParcelCreator")
public class DeviceServerAction extends ProjectServerAction {

    private final int deviceId;

    public DeviceServerAction(byte actionId, int projectId, int deviceId) {
        super(projectId, actionId);
        this.deviceId = deviceId;
    }

    public DeviceServerAction(Parcel in) {
        super(in);
        this.deviceId = in.readInt();
    }

    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.deviceId);
    }
}
