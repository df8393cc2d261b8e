/*
 * Twit is a message action tagged ActionType.TWIT with no extra fields. All parceling is left to
 * BaseMessageAction and CREATOR.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public class Twit extends BaseMessageAction {

    public static final Parcelable.Creator<Twit> CREATOR = new Parcelable.Creator<Twit>() {
        @Override
        public Twit createFromParcel(Parcel in) {
            return new Twit(in);
        }

        @Override
        public Twit[] newArray(int size) {
            return new Twit[size];
        }
    };

    public Twit() {
        super(ActionType.TWIT);
    }

    /**
     * This constructor is private, so instances are rebuilt from a Parcel only through CREATOR.
     */
    private Twit(Parcel parcel) {
        super(parcel);
    }

}
