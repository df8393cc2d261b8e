/*
 * Builds the request that creates a tag in a project. The constructor serializes the Tag to JSON
 * with the shared Gson instance, packs it with the project id through HardwareMessage.create, and
 * passes the result to the base class as the action string.
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Tag;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.utils.WidgetGsonFactory;

public class CreateTagAction extends ProjectServerAction {

    /**
     * The Tag is not kept as a field, so after a parcel round trip only the state the base class
     * writes remains.
     */
    public CreateTagAction(int projectId, Tag tag) {
        super(projectId, (byte) 46);
        String tagString = WidgetGsonFactory.getGson().toJson(tag);
        setActionString(HardwareMessage.create(projectId, tagString));
    }

    private CreateTagAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CreateTagAction> CREATOR
            = new Parcelable.Creator<CreateTagAction>() {
        public CreateTagAction createFromParcel(Parcel in) {
            return new CreateTagAction(in);
        }

        public CreateTagAction[] newArray(int size) {
            return new CreateTagAction[size];
        }
    };
}
