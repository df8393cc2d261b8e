/*
 * Builds a server action whose action string is the project id in decimal. It also keeps that id
 * in a field so callers can read it through getProjectId. It extends ServerAction directly rather
 * than ProjectServerAction, so the id is parcelled here, written after the superclass state and
 * read back in the same order.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public class UpdateFacesAction extends ServerAction {

    private int projectId;

    public UpdateFacesAction(int projectId) {
        super((byte) 51);
        setActionString(String.valueOf(projectId));
        this.projectId = projectId;
    }

    private UpdateFacesAction(Parcel parcel) {
        super(parcel);
        // This must come after super(parcel) has consumed the superclass fields, matching
        // writeToParcel's order; swapping either side would misread the parcel.
        this.projectId = parcel.readInt();
    }

    public int getProjectId() {
        return projectId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(projectId);
    }

    public static final Parcelable.Creator<UpdateFacesAction> CREATOR =
            new Parcelable.Creator<UpdateFacesAction>() {
                @Override
                public UpdateFacesAction[] newArray(int size) {
                    return new UpdateFacesAction[size];
                }

                @Override
                public UpdateFacesAction createFromParcel(Parcel in) {
                    return new UpdateFacesAction(in);
                }
            };

}
