/*
 * Builds a request under command code 59 asking the server to export a project to an e-mail
 * address. HardwareMessage.create joins the project id and address into the action string. The
 * address is not kept in a field, so after parceling it exists only inside that payload.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Sends project export request to server for the given e-mail destination.
 */
public final class SendExportViaEmailAction extends ProjectServerAction {

    public SendExportViaEmailAction(int projectId, String emailTo) {
        super(projectId, (byte) 59);

        // The address is passed through as given; nothing here checks its format.
        setActionString(HardwareMessage.create(projectId, emailTo));
    }

    /**
     * Private, so only CREATOR restores instances, and only base fields are read.
     */
    private SendExportViaEmailAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SendExportViaEmailAction> CREATOR = new Parcelable.Creator<SendExportViaEmailAction>() {
        public SendExportViaEmailAction createFromParcel(Parcel in) {
            return new SendExportViaEmailAction(in);
        }

        public SendExportViaEmailAction[] newArray(int size) {
            return new SendExportViaEmailAction[size];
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
