/*
 * Request under action code 3 that sends a code string unchanged as its action string. The code is
 * not kept as a field, so a parcel carries only what the base class writes. writeToParcel adds
 * nothing, which keeps it in step with the Parcel constructor.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

public class RedeemAction extends ServerAction {

    public RedeemAction(String code) {
        super((byte) 3);
        setActionString(code);
    }

    private RedeemAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RedeemAction> CREATOR
            = new Parcelable.Creator<RedeemAction>() {
        public RedeemAction createFromParcel(Parcel in) {
            return new RedeemAction(in);
        }

        public RedeemAction[] newArray(int size) {
            return new RedeemAction[size];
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

}
