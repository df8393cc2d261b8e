/*
 * Builds a request under command code 30 that asks for a project's share token, with the project
 * id in decimal as the payload. The class holds no fields of its own. The parcel constructor and
 * writeToParcel both defer wholly to ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Get share token for project
 */
public final class GetShareTokenAction extends ProjectServerAction {

    public GetShareTokenAction(int projectId) {
        super(projectId, (byte) 30);

        // Project 9 produces the payload "9".
        setActionString(String.valueOf(projectId));
    }

    /**
     * Rebuilds only the base fields, matching writeToParcel, which writes nothing extra.
     */
    protected GetShareTokenAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetShareTokenAction> CREATOR = new Parcelable.Creator<GetShareTokenAction>() {
        public GetShareTokenAction createFromParcel(Parcel in) {
            return new GetShareTokenAction(in);
        }

        public GetShareTokenAction[] newArray(int size) {
            return new GetShareTokenAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
