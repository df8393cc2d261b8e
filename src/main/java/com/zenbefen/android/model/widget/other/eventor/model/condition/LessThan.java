/*
 * LessThan is a condition tagged ConditionType.LT with one optional Double limit. The limit is
 * parceled after the type via writeValue, so an unset limit comes back as null rather than 0.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class LessThan extends BaseCondition {

    public static final Parcelable.Creator<LessThan> CREATOR = new Parcelable.Creator<LessThan>() {
        @Override
        public LessThan createFromParcel(Parcel in) {
            return new LessThan(in);
        }

        @Override
        public LessThan[] newArray(int size) {
            return new LessThan[size];
        }
    };

    public Double value;

    public LessThan() {
        super(ConditionType.LT);
    }

    /**
     * Passing a primitive double guarantees the limit starts out set, so isEmpty returns false
     * until value is cleared.
     */
    public LessThan(double value) {
        super(ConditionType.LT);
        this.value = value;
    }

    protected LessThan(Parcel parcel) {
        super(parcel);
        // This reads the tagged entry that follows the base type field, and it yields null when no
        // limit was written.
        value = (Double) parcel.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // The condition is empty only while value is null, and a limit of 0.0 is a real operand.
        return value == null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(this.value);
    }

}
