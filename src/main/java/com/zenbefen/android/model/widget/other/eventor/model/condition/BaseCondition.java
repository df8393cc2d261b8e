/*
 * BaseCondition is the Parcelable root of the comparison conditions. It stores the ConditionType
 * and encodes it as its ordinal, using -1 for null.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public abstract class BaseCondition implements Parcelable {

    public final ConditionType type;

    protected BaseCondition(Parcel parcel) {
        int typeId = parcel.readInt();
        // Because the type is decoded by ordinal, reordering the ConditionType constants changes
        // which type an earlier-written parcel decodes to.
        this.type = typeId == -1 ? null : ConditionType.values()[typeId];
    }

    BaseCondition(ConditionType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is the default for conditions without operands, and the subclasses shown return true
     * while a required operand is null.
     */
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

}
