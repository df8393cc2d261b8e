/*
 * Mail is a message action tagged ActionType.MAIL that adds a subject line to the fields it
 * inherits. When parceled, the base class writes its fields first and the subject comes last, so
 * the writer and the reader must keep that order.
 */
package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

public class Mail extends BaseMessageAction {

    /**
     * Required by Parcelable; rebuilds a Mail from data written by writeToParcel.
     */
    public static final Parcelable.Creator<Mail> CREATOR = new Parcelable.Creator<Mail>() {
        @Override
        public Mail createFromParcel(Parcel in) {
            return new Mail(in);
        }

        @Override
        public Mail[] newArray(int size) {
            return new Mail[size];
        }
    };

    public String subject;

    public Mail() {
        super(ActionType.MAIL);
    }

    public Mail(Parcel parcel) {
        super(parcel);
        // This is read after super(parcel) so it lines up with writeToParcel, which writes subject
        // after the base fields. A null subject comes back as null.
        subject = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(subject);
    }

}
