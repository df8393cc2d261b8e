/*
 * GreaterThanOrEqual is a condition tagged ConditionType.GTE with one optional Double bound. The
 * bound follows the type in the parcel and is written with writeValue, so null is kept distinct
 * from any number when the object is rebuilt by CREATOR.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class GreaterThanOrEqual extends BaseCondition {

    public static final Parcelable.Creator<GreaterThanOrEqual> CREATOR = new Parcelable.Creator<GreaterThanOrEqual>() {
        @Override
        public GreaterThanOrEqual createFromParcel(Parcel in) {
            return new GreaterThanOrEqual(in);
        }

        @Override
        public GreaterThanOrEqual[] newArray(int size) {
            return new GreaterThanOrEqual[size];
        }
    };

    public Double value;

    public GreaterThanOrEqual() {
        super(ConditionType.GTE);
    }

    /**
     * The double argument is boxed into value, so a condition built this way starts out non-empty.
     */
    public GreaterThanOrEqual(double value) {
        super(ConditionType.GTE);
        this.value = value;
    }

    protected GreaterThanOrEqual(Parcel parcel) {
        super(parcel);
        // This reads back the tagged entry written after the type, and it gives null if the bound
        // was never set.
        value = (Double) parcel.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // The condition is empty only while value is null, and a bound of 0.0 still counts as set.
        return value == null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(this.value);
    }

}
