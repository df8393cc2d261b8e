/*
 * NotEqual is a condition tagged ConditionType.NEQ with one optional Double operand. The operand
 * is parceled after the type with writeValue, so a missing operand is restored as null rather than
 * as 0.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class NotEqual extends BaseCondition {

    public static final Parcelable.Creator<NotEqual> CREATOR = new Parcelable.Creator<NotEqual>() {
        @Override
        public NotEqual createFromParcel(Parcel in) {
            return new NotEqual(in);
        }

        @Override
        public NotEqual[] newArray(int size) {
            return new NotEqual[size];
        }
    };

    public Double value;

    public NotEqual() {
        super(ConditionType.NEQ);
    }

    /**
     * The primitive argument is boxed into value, so a condition built here starts out non-empty.
     */
    public NotEqual(double value) {
        super(ConditionType.NEQ);
        this.value = value;
    }

    protected NotEqual(Parcel parcel) {
        super(parcel);
        // This reads the tagged entry that follows the type field, and it gives null when the
        // operand was never set.
        value = (Double) parcel.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // The condition is empty only while value is null, and 0.0 counts as a real operand.
        return value == null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(this.value);
    }

}
