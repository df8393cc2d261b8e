/*
 * Builds a server action that names the app to delete; the name is sent unchanged as the action
 * string under a fixed byte code. It holds no extra fields, so its parcel overrides only delegate
 * to ServerAction.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public final class DeleteAppAction extends ServerAction {

    private DeleteAppAction(Parcel parcel) {
        super(parcel);
    }

    public DeleteAppAction(String appName) {
        super((byte) 57);
        setActionString(appName);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Nothing is added after the superclass state, which matches the private constructor
        // reading only through super(parcel).
        super.writeToParcel(parcel, flags);
    }

    public static final Parcelable.Creator<DeleteAppAction> CREATOR = new Parcelable.Creator<DeleteAppAction>() {
        @Override
        public DeleteAppAction[] newArray(int size) {
            return new DeleteAppAction[size];
        }

        @Override
        public DeleteAppAction createFromParcel(Parcel in) {
            return new DeleteAppAction(in);
        }
    };

}
