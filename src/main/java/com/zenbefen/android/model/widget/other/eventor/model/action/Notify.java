/*
 * Notify is a message action tagged ActionType.NOTIFY with no fields of its own. Its parcel form
 * is exactly what BaseMessageAction writes, and CREATOR rebuilds it through the private
 * constructor.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public class Notify extends BaseMessageAction {

    public static final Parcelable.Creator<Notify> CREATOR = new Parcelable.Creator<Notify>() {
        @Override
        public Notify createFromParcel(Parcel in) {
            return new Notify(in);
        }

        @Override
        public Notify[] newArray(int size) {
            return new Notify[size];
        }
    };

    public Notify() {
        super(ActionType.NOTIFY);
    }

    /**
     * This constructor is private, so a Notify is restored from a Parcel only through CREATOR.
     */
    private Notify(Parcel parcel) {
        super(parcel);
    }

}
