/*
 * Equal is a condition tagged ConditionType.EQ with one optional Double operand. The operand is
 * parceled after the type through writeValue, so a null value is restored as null rather than 0.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class Equal extends BaseCondition {

    public static final Parcelable.Creator<Equal> CREATOR = new Parcelable.Creator<Equal>() {
        @Override
        public Equal createFromParcel(Parcel in) {
            return new Equal(in);
        }

        @Override
        public Equal[] newArray(int size) {
            return new Equal[size];
        }
    };

    public Double value;

    public Equal() {
        super(ConditionType.EQ);
    }

    /**
     * The primitive argument is boxed here, so a condition built this way starts out non-empty.
     */
    public Equal(double value) {
        super(ConditionType.EQ);
        this.value = value;
    }

    protected Equal(Parcel parcel) {
        super(parcel);
        // writeValue adds a type tag, so readValue gives back a Double, or null if no value was
        // set.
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
