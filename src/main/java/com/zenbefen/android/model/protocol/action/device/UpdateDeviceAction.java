/*
 * Builds a project-scoped server action that updates a device. The Device is serialized to JSON
 * and combined with the project id by HardwareMessage.create to form the action string. With no
 * fields of its own, parcelling is left to ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.utils.WidgetGsonFactory;

public class UpdateDeviceAction extends ProjectServerAction {

    private UpdateDeviceAction(Parcel parcel) {
        super(parcel);
    }

    public UpdateDeviceAction(int projectId, Device device) {
        super(projectId, (byte) 43);
        // The payload has the same shape as in CreateDeviceAction; the two classes differ only in
        // the byte code.
        setActionString(HardwareMessage.create(projectId, WidgetGsonFactory.getGson().toJson(device)));
    }

    public static final Parcelable.Creator<UpdateDeviceAction> CREATOR = new Parcelable.Creator<UpdateDeviceAction>() {
        @Override
        public UpdateDeviceAction[] newArray(int size) {
            return new UpdateDeviceAction[size];
        }

        @Override
        public UpdateDeviceAction createFromParcel(Parcel in) {
            return new UpdateDeviceAction(in);
        }
    };

}
