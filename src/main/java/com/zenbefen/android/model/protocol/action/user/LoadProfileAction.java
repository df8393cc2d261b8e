/*
 * Profile request under action code 24 with three ways to build it. The no-argument form passes
 * project id -1 and sets no action string; the one-argument form sends the project id as decimal
 * text, so 5 becomes "5". The three-argument form packs the name, the project id and the
 * description in that order. No extra fields are kept, so a parcel carries only base-class state.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class LoadProfileAction extends ProjectServerAction {

    public LoadProfileAction() {
        super(-1, (byte) 24);
    }

    public LoadProfileAction(int projectId) {
        super(projectId, (byte) 24);
        setActionString(String.valueOf(projectId));
    }

    public LoadProfileAction(int projectId, String name, String description) {
        super(projectId, (byte) 24);
        setActionString(HardwareMessage.create(name, projectId, description));
    }

    private LoadProfileAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LoadProfileAction> CREATOR
            = new Parcelable.Creator<LoadProfileAction>() {
        public LoadProfileAction createFromParcel(Parcel in) {
            return new LoadProfileAction(in);
        }

        public LoadProfileAction[] newArray(int size) {
            return new LoadProfileAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
}
