/*
 * GreaterThan is a condition tagged ConditionType.GT with one optional Double threshold. It
 * parcels the threshold after the type with writeValue, so an unset threshold stays null across
 * the round trip instead of becoming 0.
 */
package com.zenbefen.android.model.widget.other.eventor.model.condition;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ConditionType;

public class GreaterThan extends BaseCondition {

    public static final Parcelable.Creator<GreaterThan> CREATOR = new Parcelable.Creator<GreaterThan>() {
        @Override
        public GreaterThan createFromParcel(Parcel in) {
            return new GreaterThan(in);
        }

        @Override
        public GreaterThan[] newArray(int size) {
            return new GreaterThan[size];
        }
    };

    public Double value;

    public GreaterThan() {
        super(ConditionType.GT);
    }

    /**
     * Taking a primitive double means the threshold starts out set, so isEmpty returns false until
     * someone clears value.
     */
    public GreaterThan(double value) {
        super(ConditionType.GT);
        this.value = value;
    }

    protected GreaterThan(Parcel parcel) {
        super(parcel);
        // This reads the tagged value that writeToParcel wrote after the base type field, and it
        // yields null when none was set.
        value = (Double) parcel.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // The condition is empty only while value is null, and a threshold of 0.0 is a real one.
        return value == null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeValue(value);
    }

}
