/*
 * Builds the keep-alive request. It adds no fields, so parcelling is left entirely to
 * ServerAction.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

/**
 * Keep-alive ping; the server answers with a status frame, and the body is empty.
 */
public final class PingAction extends ServerAction {

    public PingAction() {
        // setActionString is never called, so action stays null and getBytes emits only the 5-byte
        // header with a body length of 0.
        super((byte) 6);
    }

    private PingAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<PingAction> CREATOR
            = new Parcelable.Creator<PingAction>() {
        public PingAction createFromParcel(Parcel in) {
            // This CREATOR is the only path to the private Parcel constructor.
            return new PingAction(in);
        }

        public PingAction[] newArray(int size) {
            return new PingAction[size];
        }
    };

}
