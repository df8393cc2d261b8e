/*
 * Builds a request under command code 27 that adds a push notification for a dashboard.
 * HardwareMessage.create joins the id, title and text into one action string. Parceling adds no
 * fields of its own, so the rebuilt object holds only what the base class writes.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Project push action to add push notification.
 */
public final class AddPushAction extends ProjectServerAction {

    public AddPushAction(int dashId, String title, String text) {
        // dashId is used twice: the base class takes it as the project id, and it is also the
        // first part of the message.
        super(dashId, (byte) 27);

        setActionString(HardwareMessage.create(dashId, title, text));
    }

    private AddPushAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<AddPushAction> CREATOR = new Parcelable.Creator<AddPushAction>() {
        public AddPushAction createFromParcel(Parcel in) {
            return new AddPushAction(in);
        }

        public AddPushAction[] newArray(int size) {
            return new AddPushAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
