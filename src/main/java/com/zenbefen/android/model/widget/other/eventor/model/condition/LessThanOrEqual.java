/*
 * LessThanOrEqual is a condition tagged ConditionType.LTE with one optional Double bound. The
 * bound is written after the type through writeValue and read back the same way, so null survives
 * the round trip.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class LessThanOrEqual extends BaseCondition {

    public static final Parcelable.Creator<LessThanOrEqual> CREATOR = new Parcelable.Creator<LessThanOrEqual>() {
        @Override
        public LessThanOrEqual createFromParcel(Parcel in) {
            return new LessThanOrEqual(in);
        }

        @Override
        public LessThanOrEqual[] newArray(int size) {
            return new LessThanOrEqual[size];
        }
    };

    public Double value;

    public LessThanOrEqual() {
        super(ConditionType.LTE);
    }

    protected LessThanOrEqual(Parcel parcel) {
        super(parcel);
        // This reads the tagged entry written after the type, and it gives null when no bound was
        // set.
        this.value = (Double) parcel.readValue(Double.class.getClassLoader());
    }

    /**
     * Unlike the sibling conditions, this constructor takes a boxed Double, so passing null is
     * allowed and produces a condition that isEmpty reports as empty.
     */
    public LessThanOrEqual(Double value) {
        super(ConditionType.LTE);
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // The condition is empty only while value is null, and 0.0 counts as a set bound.
        return value == null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(this.value);
    }

}
