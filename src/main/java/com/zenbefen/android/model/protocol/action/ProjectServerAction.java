/*
 * Adds a project id to a server action; the id is written after the ServerAction fields and read
 * back in the same order, and subclasses extend this by appending their own fields after it.
 */
package com.zenbefen.android.model.protocol.action;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.zenbefen.android.model.ServerAction;

/**
 * Without a CREATOR this class cannot be rebuilt from a Parcel directly; subclasses such as
 * ForwardAction supply one.
 */
@SuppressLint("ParcelCreator")
public class ProjectServerAction extends ServerAction {

    private int projectId;

    public ProjectServerAction(int projectId, byte actionId) {
        super(actionId);
        this.projectId = projectId;
    }

    protected ProjectServerAction(Parcel in) {
        super(in);
        this.projectId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getProjectId() {
        return projectId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.projectId);
    }

}
