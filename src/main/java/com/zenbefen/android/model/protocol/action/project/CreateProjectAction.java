/*
 * Builds a project-create request under command code 21. Its payload is the whole project
 * serialized to JSON with the Gson instance from WidgetGsonFactory. The second constructor can
 * instead join a "no_token" marker and that JSON through HardwareMessage.create. Both constructors
 * take the id from the project itself. Parceling is left entirely to the base class.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.utils.WidgetGsonFactory;

/**
 * Project create action.
 */
public final class CreateProjectAction extends ProjectServerAction {

    public CreateProjectAction(Project project) {
        super(project.getId(), (byte) 21);

        setActionString(WidgetGsonFactory.getGson().toJson(project));
    }

    public CreateProjectAction(Project project, boolean noToken) {
        super(project.getId(), (byte) 21);

        // When noToken is true, the payload is HardwareMessage.create of the two-element array
        // {"no_token", json}. When it is false, the payload is identical to what the one-argument
        // constructor produces.
        if (noToken) {
            String[] body = { "no_token", WidgetGsonFactory.getGson().toJson(project) };
            setActionString(HardwareMessage.create(body));
        } else {
            setActionString(WidgetGsonFactory.getGson().toJson(project));
        }
    }

    private CreateProjectAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CreateProjectAction> CREATOR = new Parcelable.Creator<CreateProjectAction>() {
        public CreateProjectAction createFromParcel(Parcel in) {
            return new CreateProjectAction(in);
        }

        public CreateProjectAction[] newArray(int size) {
            return new CreateProjectAction[size];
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
