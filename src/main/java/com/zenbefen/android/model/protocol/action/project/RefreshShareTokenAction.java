/*
 * Builds a request under command code 31 that refreshes a project's share token, with the project
 * id in decimal as the payload. It carries the same payload shape as GetShareTokenAction but a
 * different command code. All parcel state lives in ProjectServerAction.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Refresh share token for project
 */
public final class RefreshShareTokenAction extends ProjectServerAction {

    public RefreshShareTokenAction(int projectId) {
        super(projectId, (byte) 31);

        // Project 4 produces the payload "4".
        setActionString(String.valueOf(projectId));
    }

    /**
     * Reads only the base fields, in the same order the inherited writeToParcel wrote them.
     */
    protected RefreshShareTokenAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RefreshShareTokenAction> CREATOR = new Parcelable.Creator<RefreshShareTokenAction>() {
        public RefreshShareTokenAction createFromParcel(Parcel in) {
            return new RefreshShareTokenAction(in);
        }

        public RefreshShareTokenAction[] newArray(int size) {
            return new RefreshShareTokenAction[size];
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
