/*
 * Builds a request under command code 58 that looks up a project by a token. No project id is
 * involved, so the token string is the entire payload. Parceling adds nothing beyond what
 * ServerAction writes and reads.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

/**
 * Action command for getting project by token.
 */
public final class GetProjectByTokenAction extends ServerAction {

    private GetProjectByTokenAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetProjectByTokenAction> CREATOR = new Parcelable.Creator<GetProjectByTokenAction>() {
        public GetProjectByTokenAction createFromParcel(Parcel in) {
            return new GetProjectByTokenAction(in);
        }

        public GetProjectByTokenAction[] newArray(int size) {
            return new GetProjectByTokenAction[size];
        }
    };

    public GetProjectByTokenAction(String token) {
        super((byte) 58);
        // The token becomes the action string unchanged.
        setActionString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
