/*
 * Builds a request under command code 39 that assigns a QR-code token to a project.
 * HardwareMessage.create joins the project id and the code into the action string. The code is
 * also kept in its own field for getQrCode. That field is parceled after the base fields, so the
 * read and write order must stay the same.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Assign token for project.
 */
public final class AssignTokenAction extends ProjectServerAction {

    private String qrCode;

    public AssignTokenAction(int projectId, String qrCode) {
        super(projectId, (byte) 39);

        setActionString(HardwareMessage.create(projectId, qrCode));

        // Kept separately so callers can read the raw code without parsing the combined action
        // string.
        this.qrCode = qrCode;
    }

    private AssignTokenAction(Parcel in) {
        super(in);
        // This must come after super(in) because writeToParcel writes qrCode after the base
        // fields. Swapping the two would make each side read the other's bytes.
        qrCode = in.readString();
    }

    public static final Parcelable.Creator<AssignTokenAction> CREATOR = new Parcelable.Creator<AssignTokenAction>() {
        public AssignTokenAction createFromParcel(Parcel in) {
            return new AssignTokenAction(in);
        }

        public AssignTokenAction[] newArray(int size) {
            return new AssignTokenAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getQrCode() {
        return qrCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, to mirror the read order in the parcel constructor.
        dest.writeString(qrCode);
    }
}
