/*
 * Login request built from a login name and a token. It packs them with the literal "Android", the
 * fixed number 2167000 and the literal "facebook" through HardwareMessage.create, under the action
 * code 2 that LoginAction also uses. No field is kept, so a parcel carries only base-class state.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class FacebookLoginAction extends ServerAction {

    public FacebookLoginAction(String login, String token) {
        super((byte) 2);
        setActionString(HardwareMessage.create(login, token, "Android", 2167000, "facebook"));
    }

    private FacebookLoginAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FacebookLoginAction> CREATOR
            = new Parcelable.Creator<FacebookLoginAction>() {
        public FacebookLoginAction createFromParcel(Parcel in) {
            return new FacebookLoginAction(in);
        }

        public FacebookLoginAction[] newArray(int size) {
            return new FacebookLoginAction[size];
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
     * Static check that callers can run before construction; it returns false if either the token
     * or the email is null, while empty strings pass.
     */
    public static boolean verify(String token, String email) {
        return !(token == null || email == null);
    }
}
