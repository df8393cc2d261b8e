/*
 * Builds a project-scoped request for a project's devices; the action string is just the project
 * id in decimal, so 7 becomes "7". There are no fields of its own, so the private parcel
 * constructor only restores the superclass state.
 */
package com.zenbefen.android.model.protocol.action.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class GetDevicesAction extends ProjectServerAction {

    public GetDevicesAction(int projectId) {
        super(projectId, (byte) 45);
        setActionString(String.valueOf(projectId));
    }

    private GetDevicesAction(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<GetDevicesAction> CREATOR = new Parcelable.Creator<GetDevicesAction>() {
        @Override
        public GetDevicesAction[] newArray(int size) {
            return new GetDevicesAction[size];
        }

        @Override
        public GetDevicesAction createFromParcel(Parcel in) {
            return new GetDevicesAction(in);
        }
    };

}
