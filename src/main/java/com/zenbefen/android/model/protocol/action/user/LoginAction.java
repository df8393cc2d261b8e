/*
 * Password login request under action code 2. The constructor replaces the plain password with
 * AuthUtils.hashPassword(password, login), then packs the login, that hash, the literal "Android",
 * the number 2167000 and the app name. The login and the hash are kept as fields and written to
 * the parcel in that order.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.utils.AuthUtils;

/**
 * Describes client-server login action
 */
public final class LoginAction extends ServerAction {

    private String login;
    /**
     * Holds the hashed value from the constructor, not the plain text, so getPassword returns the
     * hash.
     */
    private String password;

    public LoginAction(String login, String password, String appName) {
        super((byte) 2);
        this.login = login;
        // Hashing comes before setActionString, so the packed message carries the hash rather than
        // the password.
        this.password = AuthUtils.hashPassword(password, login);
        setActionString(HardwareMessage.create(login, this.password,
                "Android", 2167000, appName));
    }

    private LoginAction(Parcel in) {
        super(in);
        this.login = in.readString();
        this.password = in.readString();
    }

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

    public static final Parcelable.Creator<LoginAction> CREATOR
            = new Parcelable.Creator<LoginAction>() {
        public LoginAction createFromParcel(Parcel in) {
            return new LoginAction(in);
        }

        public LoginAction[] newArray(int size) {
            return new LoginAction[size];
        }
    };

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Static null check on the inputs before construction; empty strings pass.
     */
    public static boolean verify(String login, String password) {
        return !(login == null || password == null);
    }
}
