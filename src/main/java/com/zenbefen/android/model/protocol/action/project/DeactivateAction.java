/*
 * Builds a request under command code 8 that deactivates a project, with the project id in decimal
 * as its payload. It also carries an optional tag, set after construction through setTag. The tag
 * is parceled after the base fields and read back in that same order.
 */
package com.zenbefen.android.model.protocol.action.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Project deactivate action.
 */
public final class DeactivateAction extends ProjectServerAction {

    public static final String EXIT = "exit";
    /**
     * tag stays null after the public constructor until setTag is called. Parcel's writeString and
     * readString carry a null through unchanged.
     */
    private String tag;

    public DeactivateAction(int projectId) {
        super(projectId, (byte) 8);

        setActionString(String.valueOf(projectId));
    }

    protected DeactivateAction(Parcel in) {
        super(in);
        // The tag is read after super(in) to match writeToParcel, which writes it after the base
        // fields.
        this.tag = in.readString();
    }

    public static final Parcelable.Creator<DeactivateAction> CREATOR = new Parcelable.Creator<DeactivateAction>() {
        public DeactivateAction createFromParcel(Parcel in) {
            return new DeactivateAction(in);
        }

        public DeactivateAction[] newArray(int size) {
            return new DeactivateAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, in step with the read order of the parcel constructor.
        dest.writeString(tag);
    }
}
