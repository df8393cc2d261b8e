/*
 * Builds a request that activates one project, passing the project id to the base class with
 * command code 7 and also using it, in decimal, as the action string. Instances move between
 * Android components as Parcelables. The parcel constructor and writeToParcel leave all field
 * handling to the base class. Equality adds a project-id check on top of the base comparison.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Project activate action.
 */
public final class ActivateAction extends ProjectServerAction {

    public ActivateAction(int projectId) {
        super(projectId, (byte) 7);

        // The payload is only the id in decimal, so project 42 sends "42".
        setActionString(String.valueOf(projectId));
    }

    /**
     * CREATOR uses this to rebuild an instance, so every field comes from the base class's parcel
     * layout.
     */
    protected ActivateAction(Parcel in) {
        super(in);
    }

    /**
     * Android looks up this public static field to unmarshal the class. Without it, the class
     * cannot be read back from a Parcel.
     */
    public static final Parcelable.Creator<ActivateAction> CREATOR = new Parcelable.Creator<ActivateAction>() {
        public ActivateAction createFromParcel(Parcel in) {
            return new ActivateAction(in);
        }

        public ActivateAction[] newArray(int size) {
            return new ActivateAction[size];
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

        ActivateAction that = (ActivateAction) o;

        // Actions that the base class calls equal must also match on project id to count as equal
        // here.
        if (getProjectId() != that.getProjectId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the project id into the base hash with the usual 31 multiplier, so actions that
        // are equal also hash alike. For example, a base hash of 10 and id 3 give 313.
        result = 31 * result + getProjectId();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
