/*
 * Builds the request that lists the tags of a project. Unlike the other tag actions, its action
 * string is just the project id as decimal text, so project 12 sends "12".
 */
package com.zenbefen.android.model.protocol.action.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class GetTagsAction extends ProjectServerAction {

    public GetTagsAction(int projectId) {
        super(projectId, (byte) 49);
        setActionString(String.valueOf(projectId));
    }

    /**
     * Reads only the base-class state; this class keeps no fields of its own.
     */
    private GetTagsAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetTagsAction> CREATOR
            = new Parcelable.Creator<GetTagsAction>() {
        public GetTagsAction createFromParcel(Parcel in) {
            return new GetTagsAction(in);
        }

        public GetTagsAction[] newArray(int size) {
            return new GetTagsAction[size];
        }
    };
}
