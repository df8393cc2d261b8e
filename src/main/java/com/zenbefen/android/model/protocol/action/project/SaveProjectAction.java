/*
 * Builds a project-save request under command code 22 whose payload is the whole project as JSON.
 * It extends RetryProjectServerAction and adds no state of its own. Before serializing, it stamps
 * the project with the current time, so the saved JSON carries the moment the action was built.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.utils.WidgetGsonFactory;

/**
 * Project save command.
 */
public final class SaveProjectAction extends RetryProjectServerAction {

    public SaveProjectAction(Project project) {
        super(project.getId(), (byte) 22);

        // This changes the caller's Project object, not a copy: its updatedAt becomes the current
        // epoch milliseconds. It has to run before toJson, or the payload would carry the old
        // timestamp.
        project.setUpdatedAt(System.currentTimeMillis());

        // The JSON uses whatever type adapters WidgetGsonFactory's Gson has registered.
        setActionString(WidgetGsonFactory.getGson().toJson(project));
    }

    private SaveProjectAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SaveProjectAction> CREATOR = new Parcelable.Creator<SaveProjectAction>() {
        public SaveProjectAction createFromParcel(Parcel in) {
            return new SaveProjectAction(in);
        }

        public SaveProjectAction[] newArray(int size) {
            return new SaveProjectAction[size];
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
