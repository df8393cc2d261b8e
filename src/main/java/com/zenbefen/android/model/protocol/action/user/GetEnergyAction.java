package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;

/**
 * Asks for the user's energy balance; the body is empty and the server answers with the balance as text.
 */
public final class GetEnergyAction extends ServerAction {

    public GetEnergyAction() {
        // getBytes sends 36 as the first header byte.
        super((byte) 36);
    }

    /**
     * This is private, so only CREATOR builds an instance from a parcel.
     */
    private GetEnergyAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This class adds no fields, so the parcel holds only the ServerAction state.
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<GetEnergyAction> CREATOR
            = new Parcelable.Creator<GetEnergyAction>() {
        public GetEnergyAction createFromParcel(Parcel in) {
            return new GetEnergyAction(in);
        }

        public GetEnergyAction[] newArray(int size) {
            return new GetEnergyAction[size];
        }
    };

}
