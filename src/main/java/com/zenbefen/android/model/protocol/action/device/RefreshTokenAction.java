/*
 * Builds a device-scoped token refresh request whose action string combines the project and device
 * ids through HardwareMessage.create. Both ids are handed to DeviceServerAction, so parcelling
 * needs nothing beyond the superclass.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

public final class RefreshTokenAction extends DeviceServerAction {

    private RefreshTokenAction(Parcel parcel) {
        super(parcel);
    }

    public RefreshTokenAction(int projectId, int deviceId) {
        super((byte) 9, projectId, deviceId);
        // The payload is built exactly as in GetTokenAction; only the byte code passed above
        // differs.
        setActionString(HardwareMessage.create(projectId, deviceId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    public static final Parcelable.Creator<RefreshTokenAction> CREATOR = new Parcelable.Creator<RefreshTokenAction>() {
        @Override
        public RefreshTokenAction[] newArray(int size) {
            return new RefreshTokenAction[size];
        }

        @Override
        public RefreshTokenAction createFromParcel(Parcel in) {
            return new RefreshTokenAction(in);
        }
    };

}
