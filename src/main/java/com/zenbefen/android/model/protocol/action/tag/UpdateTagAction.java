/*
 * Builds the request that updates an existing tag. It is put together exactly like the create
 * request, with the Tag serialized to JSON by the shared Gson instance and packed with the project
 * id, and differs only in the action code passed to the base class.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.utils.WidgetGsonFactory;

public class UpdateTagAction extends ProjectServerAction {

    public UpdateTagAction(int projectId, Tag tag) {
        super(projectId, (byte) 47);
        String tagString = WidgetGsonFactory.getGson().toJson(tag);
        setActionString(HardwareMessage.create(projectId, tagString));
    }

    /**
     * Restores only base-class state; the Tag itself is not kept.
     */
    private UpdateTagAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UpdateTagAction> CREATOR
            = new Parcelable.Creator<UpdateTagAction>() {
        public UpdateTagAction createFromParcel(Parcel in) {
            return new UpdateTagAction(in);
        }

        public UpdateTagAction[] newArray(int size) {
            return new UpdateTagAction[size];
        }
    };
}
