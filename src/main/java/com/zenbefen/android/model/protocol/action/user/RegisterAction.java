/*
 * Account registration request under action code 1. Like LoginAction, it hashes the password with
 * AuthUtils.hashPassword(password, login) before sending. It packs only three strings, login, hash
 * and app name, as an array, without the "Android" literal or the number used at login. The login
 * and the hash are kept as fields.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.utils.AuthUtils;

public final class RegisterAction extends ServerAction {

    private String login;
    private String password;

    public RegisterAction(String login, String password, String appName) {
        super((byte) 1);
        this.login = login;
        this.password = AuthUtils.hashPassword(password, login);
        setActionString(HardwareMessage.create(new String[]{login, this.password, appName}));
    }

    /**
     * Reads the login and then the hashed password, the order writeToParcel writes them, so
     * getPassword returns the hash after a round trip too.
     */
    private RegisterAction(Parcel in) {
        super(in);
        this.login = in.readString();
        this.password = in.readString();
    }

    public static final Parcelable.Creator<RegisterAction> CREATOR
            = new Parcelable.Creator<RegisterAction>() {
        public RegisterAction createFromParcel(Parcel in) {
            return new RegisterAction(in);
        }

        public RegisterAction[] newArray(int size) {
            return new RegisterAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(login);
        out.writeString(password);
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
