/*
 * SetPin is an action tagged ActionType.SETPIN that holds a target pin, a string value and a mode
 * from SetPinActionType. writeToParcel appends pin, then value, then mode after the base fields,
 * and the private constructor reads them back in the same order. A change to either side must be
 * mirrored on the other.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public class SetPin extends BaseAction {

    public static final Parcelable.Creator<SetPin> CREATOR = new Parcelable.Creator<SetPin>() {
        @Override
        public SetPin createFromParcel(Parcel in) {
            return new SetPin(in);
        }

        @Override
        public SetPin[] newArray(int size) {
            return new SetPin[size];
        }
    };

    public SplitPin pin;

    public String value;

    public SetPinActionType setPinType;

    private SetPin(Parcel parcel) {
        super(parcel);
        pin = parcel.readParcelable(SplitPin.class.getClassLoader());
        value = parcel.readString();
        // The enum goes through Java serialization, so a null mode is written and read back as
        // null.
        setPinType = (SetPinActionType) parcel.readSerializable();
    }

    /**
     * Only the mode is set here, and pin and value stay null until the caller assigns them.
     */
    public SetPin(SetPinActionType type) {
        super(ActionType.SETPIN);
        this.setPinType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(pin, flags);
        out.writeString(value);
        out.writeSerializable(setPinType);
    }

    public enum SetPinActionType {
        ON, OFF, CUSTOM
    }

}
