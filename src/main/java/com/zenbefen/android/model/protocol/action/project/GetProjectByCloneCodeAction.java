/*
 * Builds a request under command code 63 that looks up a project by a clone code. It extends
 * ServerAction directly and gives no project id, so the clone code string passed to the
 * constructor is the whole payload. Reading and writing the parcel are left to ServerAction.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

/**
 * Action command for getting project by cloneCode.
 */
public final class GetProjectByCloneCodeAction extends ServerAction {

    private GetProjectByCloneCodeAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetProjectByCloneCodeAction> CREATOR = new Parcelable.Creator<GetProjectByCloneCodeAction>() {
        public GetProjectByCloneCodeAction createFromParcel(Parcel in) {
            return new GetProjectByCloneCodeAction(in);
        }

        public GetProjectByCloneCodeAction[] newArray(int size) {
            return new GetProjectByCloneCodeAction[size];
        }
    };

    public GetProjectByCloneCodeAction(String cloneCode) {
        super((byte) 63);
        // The code is sent exactly as given, with no id prefix or separator.
        setActionString(cloneCode);
    }
}
