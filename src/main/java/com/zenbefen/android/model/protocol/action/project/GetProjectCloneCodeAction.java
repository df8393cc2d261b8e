/*
 * Builds a request under command code 62 that asks for a project's clone code, with the project id
 * in decimal as the payload. Parceling is inherited from the base class. The reply, a clone code,
 * is what GetProjectByCloneCodeAction sends.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Get clone code for project
 */
public class GetProjectCloneCodeAction extends ProjectServerAction {

    public GetProjectCloneCodeAction(int projectId) {
        super(projectId, (byte) 62);
        // Project 15 produces the payload "15".
        setActionString(String.valueOf(projectId));
    }

    /**
     * Private, so only CREATOR rebuilds instances from a parcel.
     */
    private GetProjectCloneCodeAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetProjectCloneCodeAction> CREATOR = new Parcelable.Creator<GetProjectCloneCodeAction>() {
        public GetProjectCloneCodeAction createFromParcel(Parcel in) {
            return new GetProjectCloneCodeAction(in);
        }

        public GetProjectCloneCodeAction[] newArray(int size) {
            return new GetProjectCloneCodeAction[size];
        }
    };

}
