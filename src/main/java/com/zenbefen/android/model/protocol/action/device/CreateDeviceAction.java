/*
 * Builds a project-scoped server action that registers a device. The Device is serialized to JSON
 * and combined with the project id by HardwareMessage.create to form the action string. It has no
 * fields of its own, so parcelling is left to ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.utils.WidgetGsonFactory;

public class CreateDeviceAction extends ProjectServerAction {

    private CreateDeviceAction(Parcel parcel) {
        super(parcel);
    }

    public CreateDeviceAction(int projectId, Device device) {
        // ProjectServerAction takes the project id first and the byte code second.
        super(projectId, (byte) 42);
        setActionString(HardwareMessage.create(projectId, WidgetGsonFactory.getGson().toJson(device)));
    }

    public static final Parcelable.Creator<CreateDeviceAction> CREATOR = new Parcelable.Creator<CreateDeviceAction>() {
        @Override
        public CreateDeviceAction[] newArray(int size) {
            return new CreateDeviceAction[size];
        }

        @Override
        public CreateDeviceAction createFromParcel(Parcel in) {
            return new CreateDeviceAction(in);
        }
    };

}
