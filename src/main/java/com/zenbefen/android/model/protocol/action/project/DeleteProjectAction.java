/*
 * Builds a project-delete request under command code 23, with the project id in decimal as its
 * payload. It extends RetryProjectServerAction instead of ProjectServerAction. Parceling, and
 * whatever retry handling that base provides, come wholly from it, because this class adds no
 * state.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;

/**
 * Project delete command.
 */
public final class DeleteProjectAction extends RetryProjectServerAction {

    public DeleteProjectAction(int projectId) {
        super(projectId, (byte) 23);

        // Project 7 produces the payload "7".
        setActionString(String.valueOf(projectId));
    }

    /**
     * Private, so instances come back from a parcel only through CREATOR.
     */
    private DeleteProjectAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DeleteProjectAction> CREATOR = new Parcelable.Creator<DeleteProjectAction>() {
        public DeleteProjectAction createFromParcel(Parcel in) {
            return new DeleteProjectAction(in);
        }

        public DeleteProjectAction[] newArray(int size) {
            return new DeleteProjectAction[size];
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
