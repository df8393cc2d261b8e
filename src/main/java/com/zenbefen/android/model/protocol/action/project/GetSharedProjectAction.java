/*
 * Builds a request under command code 29 that fetches a shared project by its share token. It
 * extends ServerAction without a project id, so the token is the whole payload. getToken hands
 * that payload back. Parceling is inherited.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

/**
 * Get shared project by share token.
 */
public class GetSharedProjectAction extends ServerAction {

    protected GetSharedProjectAction(Parcel in) {
        super(in);
    }

    public GetSharedProjectAction(String shareToken) {
        super((byte) 29);

        // Stores the token as the action payload; getToken reads it back from there.
        setActionString(shareToken);
    }

    public static final Parcelable.Creator<GetSharedProjectAction> CREATOR = new Parcelable.Creator<GetSharedProjectAction>() {
        public GetSharedProjectAction createFromParcel(Parcel in) {
            return new GetSharedProjectAction(in);
        }

        public GetSharedProjectAction[] newArray(int size) {
            return new GetSharedProjectAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns getAction() instead of a separate field, so the token survives parceling only as
     * part of the base class's state.
     */
    public String getToken() {
        return getAction();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
