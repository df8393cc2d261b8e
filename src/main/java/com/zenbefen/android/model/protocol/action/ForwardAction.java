/*
 * Device-scoped action carrying a caller-supplied action id and action string; it adds no fields,
 * so its Parcel form is exactly that of DeviceServerAction and CREATOR rebuilds it through the
 * parent constructors.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

public final class ForwardAction extends DeviceServerAction {

    public static final Parcelable.Creator<ForwardAction> CREATOR = new Parcelable.Creator<ForwardAction>() {
        @Override
        public ForwardAction createFromParcel(Parcel in) {
            return new ForwardAction(in);
        }

        @Override
        public ForwardAction[] newArray(int size) {
            return new ForwardAction[size];
        }
    };

    public ForwardAction(byte actionId, int projectId, int deviceId, String actionString) {
        super(actionId, projectId, deviceId);
        setActionString(actionString);
    }

    private ForwardAction(Parcel in) {
        super(in);
    }

}
