/*
 * Wait is an action tagged ActionType.WAIT that holds a delay in seconds, a lastActivation
 * timestamp and a nested delayedAction. These three fields are written after the base fields in
 * that order and read back in the same order. The nested action goes through writeParcelable,
 * which records its class name so that the matching subclass CREATOR can rebuild it.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public class Wait extends BaseAction {

    public static final Parcelable.Creator<Wait> CREATOR = new Parcelable.Creator<Wait>() {
        @Override
        public Wait createFromParcel(Parcel in) {
            return new Wait(in);
        }

        @Override
        public Wait[] newArray(int size) {
            return new Wait[size];
        }
    };

    public int seconds;

    public long lastActivation;
    public BaseAction delayedAction;

    public Wait() {
        super(ActionType.WAIT);
    }

    private Wait(Parcel parcel) {
        super(parcel);
        seconds = parcel.readInt();
        lastActivation = parcel.readLong();
        // BaseAction's class loader resolves the concrete subclass named in the parcel, and a null
        // delayedAction comes back as null.
        delayedAction = parcel.readParcelable(BaseAction.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(seconds);
        out.writeLong(lastActivation);
        out.writeParcelable(delayedAction, flags);
    }

}
