/*
 * Action with fixed id 66 and an optional body, parcelled entirely by ServerAction; writeToParcel
 * only delegates and describeContents reports no special contents.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public class LogoutAction extends ServerAction {

    public static final Parcelable.Creator<LogoutAction> CREATOR = new Parcelable.Creator<LogoutAction>() {
        @Override
        public LogoutAction createFromParcel(Parcel in) {
            return new LogoutAction(in);
        }

        @Override
        public LogoutAction[] newArray(int size) {
            return new LogoutAction[size];
        }
    };

    /**
     * Leaves the action string unset; the String constructor is the one that attaches a body.
     */
    public LogoutAction() {
        super((byte) 66);
    }

    private LogoutAction(Parcel in) {
        super(in);
    }

    public LogoutAction(String body) {
        super((byte) 66);
        setActionString(body);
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
