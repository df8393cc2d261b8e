/*
 * Request under action code 40 that sends a login name and a password hash, packed as a
 * two-element string array through HardwareMessage.create. Only the login is kept as a field, so
 * getLogin still works after a parcel round trip, while the hash is not kept as a field at all.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class GetServerAction extends ServerAction {

    private String login;

    public GetServerAction(String login, String passHash) {
        super((byte) 40);
        this.login = login;
        setActionString(HardwareMessage.create(new String[]{login, passHash}));
    }

    /**
     * Reads the login right after the base state, matching writeToParcel.
     */
    private GetServerAction(Parcel in) {
        super(in);
        this.login = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(login);
    }

    public static final Parcelable.Creator<GetServerAction> CREATOR
            = new Parcelable.Creator<GetServerAction>() {
        public GetServerAction createFromParcel(Parcel in) {
            return new GetServerAction(in);
        }

        public GetServerAction[] newArray(int size) {
            return new GetServerAction[size];
        }
    };

    public String getLogin() {
        return login;
    }

}
