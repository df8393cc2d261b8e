package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * Base of the eventor actions; the JSON "type" picks the subclass through ActionType.
 */
public abstract class BaseAction implements Parcelable {

    public final ActionType type;

    protected BaseAction(Parcel parcel) {
        int typeId = parcel.readInt();
        // The type travels as its enum ordinal, with -1 meaning null, like BaseCondition.
        this.type = typeId == -1 ? null : ActionType.values()[typeId];
    }

    /**
     * This is package-private, so only actions in this package can set a type directly.
     */
    BaseAction(ActionType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type is written first, so subclasses call super.writeToParcel before writing their
        // own fields, and super(parcel) before reading them.
        out.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

}
