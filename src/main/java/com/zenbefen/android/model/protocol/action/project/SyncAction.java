/*
 * Builds a project-sync request under command code 25. The payload is either the bare project id
 * or the id and a count joined by a hyphen. The count is used only to build the payload. Equality
 * and hashing add a project-id check to the base class's, like ActivateAction. Parceling adds no
 * fields.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Project sync action.
 */
public final class SyncAction extends ProjectServerAction {

    public SyncAction(int projectId) {
        super(projectId, (byte) 25);

        // Project 5 produces the payload "5".
        setActionString(String.valueOf(projectId));
    }

    public SyncAction(int projectId, int count) {
        super(projectId, (byte) 25);

        // Project 5 with count 3 produces "5-3". The concatenation already yields a String, which
        // String.valueOf returns unchanged.
        setActionString(String.valueOf(projectId + "-" + count));
    }

    private SyncAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SyncAction> CREATOR = new Parcelable.Creator<SyncAction>() {
        public SyncAction createFromParcel(Parcel in) {
            return new SyncAction(in);
        }

        public SyncAction[] newArray(int size) {
            return new SyncAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SyncAction that = (SyncAction) o;

        // Equality goes through super.equals and then the project id. No count field exists, so a
        // count can matter only through whatever the base class compares.
        if (getProjectId() != that.getProjectId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Matches the equals rule by mixing only the project id into the base hash. For example, a
        // base hash of 2 and project 5 give 67.
        result = 31 * result + getProjectId();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
