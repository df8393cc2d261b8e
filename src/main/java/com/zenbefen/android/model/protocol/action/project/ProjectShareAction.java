/*
 * Builds a request under command code 26 that switches sharing on or off for a project. The
 * payload is the project id and "on" or "off", separated by a NUL character. Parceling adds no
 * fields.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Update project sharing settings.
 */
public final class ProjectShareAction extends ProjectServerAction {

    public ProjectShareAction(int projectId, boolean enable) {
        super(projectId, (byte) 26);

        // The \0 separator is a NUL char, not a digit. For example, project 12 with enable true
        // gives "12", then NUL, then "on"; with false it ends in "off".
        setActionString(String.format("%s\0%s", projectId, enable ? "on" : "off"));
    }

    protected ProjectShareAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ProjectShareAction> CREATOR = new Parcelable.Creator<ProjectShareAction>() {
        public ProjectShareAction createFromParcel(Parcel in) {
            return new ProjectShareAction(in);
        }

        public ProjectShareAction[] newArray(int size) {
            return new ProjectShareAction[size];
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
