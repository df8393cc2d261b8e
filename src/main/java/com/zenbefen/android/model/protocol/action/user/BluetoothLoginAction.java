/*
 * Login request that sends a token as the raw action string, with no packing through
 * HardwareMessage, under the action code 2 that LoginAction and FacebookLoginAction also use. The
 * token is also kept as a field so it survives a parcel round trip and can be read back through
 * getToken.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public final class BluetoothLoginAction extends ServerAction {

    private String token;

    public BluetoothLoginAction(String token) {
        super((byte) 2);
        this.token = token;
        setActionString(token);
    }

    /**
     * Reads the token after the base state, the same order writeToParcel writes it.
     */
    private BluetoothLoginAction(Parcel in) {
        super(in);
        this.token = in.readString();
    }

    public static final Parcelable.Creator<BluetoothLoginAction> CREATOR
            = new Parcelable.Creator<BluetoothLoginAction>() {
        public BluetoothLoginAction createFromParcel(Parcel in) {
            return new BluetoothLoginAction(in);
        }

        public BluetoothLoginAction[] newArray(int size) {
            return new BluetoothLoginAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(token);
    }

    public String getToken() {
        return token;
    }
}
