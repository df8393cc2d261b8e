/*
 * Builds a device-scoped token request whose action string combines the project and device ids
 * through HardwareMessage.create. Both ids are passed to DeviceServerAction, so the parcel
 * overrides here only delegate and add nothing.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

public final class GetTokenAction extends DeviceServerAction {

    private GetTokenAction(Parcel parcel) {
        super(parcel);
    }

    public GetTokenAction(int projectId, int deviceId) {
        // DeviceServerAction takes the byte code first, unlike ProjectServerAction, which takes it
        // after the project id.
        super((byte) 5, projectId, deviceId);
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

    public static final Parcelable.Creator<GetTokenAction> CREATOR = new Parcelable.Creator<GetTokenAction>() {
        @Override
        public GetTokenAction[] newArray(int size) {
            return new GetTokenAction[size];
        }

        @Override
        public GetTokenAction createFromParcel(Parcel in) {
            return new GetTokenAction(in);
        }
    };

}
