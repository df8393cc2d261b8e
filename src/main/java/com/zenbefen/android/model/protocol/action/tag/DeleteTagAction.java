/*
 * Builds the request that deletes one tag from a project. The constructor packs the project id and
 * the tag id with HardwareMessage.create and stores the result as the action string through the
 * base class.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public final class DeleteTagAction extends ProjectServerAction {

    /**
     * Neither id is stored as a field here; they are carried only by what the base class writes.
     */
    public DeleteTagAction(int projectId, int tagId) {
        super(projectId, (byte) 48);
        setActionString(HardwareMessage.create(projectId, tagId));
    }

    private DeleteTagAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Adds nothing after the base output, which keeps it in step with the Parcel constructor
        // that reads only through super(in).
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<DeleteTagAction> CREATOR
            = new Parcelable.Creator<DeleteTagAction>() {
        public DeleteTagAction createFromParcel(Parcel in) {
            return new DeleteTagAction(in);
        }

        public DeleteTagAction[] newArray(int size) {
            return new DeleteTagAction[size];
        }
    };

}
