/*
 * Login request under action code 32 that takes a login and a token instead of a password. It
 * packs them with the literal "Android", the number 2167000 and the app name in the same layout as
 * LoginAction; nothing is hashed and no field is kept.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class ShareLoginAction extends ServerAction {

    public ShareLoginAction(String login, String token, String appName) {
        super((byte) 32);
        setActionString(HardwareMessage.create(login, token, "Android", 2167000, appName));
    }

    private ShareLoginAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ShareLoginAction> CREATOR
            = new Parcelable.Creator<ShareLoginAction>() {
        public ShareLoginAction createFromParcel(Parcel in) {
            return new ShareLoginAction(in);
        }

        public ShareLoginAction[] newArray(int size) {
            return new ShareLoginAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * Static null check on the token and the email before construction; it returns true for empty
     * strings.
     */
    public static boolean verify(String token, String email) {
        return !(token == null || email == null);
    }
}
