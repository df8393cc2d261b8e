/*
 * Between is a condition tagged ConditionType.BETWEEN that holds two optional bounds, left and
 * right. After the type written by BaseCondition, left and then right are written with writeValue,
 * which tags each entry with its kind so that a null bound survives the round trip.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class Between extends BaseCondition {

    public static final Parcelable.Creator<Between> CREATOR = new Parcelable.Creator<Between>() {
        @Override
        public Between createFromParcel(Parcel in) {
            return new Between(in);
        }

        @Override
        public Between[] newArray(int size) {
            return new Between[size];
        }
    };

    public Double left;
    public Double right;

    public Between() {
        super(ConditionType.BETWEEN);
    }

    protected Between(Parcel parcel) {
        super(parcel);
        // The read order must match writeToParcel, so left is read first and right second.
        left = (Double) parcel.readValue(Double.class.getClassLoader());
        right = (Double) parcel.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // The condition is empty when either bound is missing, so left 1.0 with right null still
        // counts as empty.
        return left == null || right == null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(left);
        out.writeValue(right);
    }

}
