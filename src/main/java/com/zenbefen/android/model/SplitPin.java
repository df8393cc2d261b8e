/*
 * Holds a mutable pin slot that keeps a serialized pin description and a transient link to a Pin
 * side by side. Apart from the copy and Parcel constructors, setUiPin is the only method that
 * changes pin, pinType or pwmMode. The other setters write label, value, range mapping and the
 * float-backed min and max directly. writeToParcel and the Parcel constructor must stay
 * field-for-field aligned, because a Parcel is read strictly in write order.
 */
package com.zenbefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;

/**
 * One pin slot of a multi-pin widget, tile, data stream or eventor rule. Setting a UI pin copies
 * its index, type and PWM flag into the serialized fields; clearing it keeps the stored index and
 * type. The range is kept as floats and read as ints, the same as RangedOnePinWidget.
 */
public class SplitPin implements Parcelable {

    public static final Parcelable.Creator<SplitPin> CREATOR = new Parcelable.Creator<SplitPin>() {
        @Override
        public SplitPin createFromParcel(Parcel in) {
            return new SplitPin(in);
        }

        @Override
        public SplitPin[] newArray(int size) {
            return new SplitPin[size];
        }
    };

    private PinType pinType;
    /**
     * -1 means no pin is chosen, and a new SplitPin keeps it until setUiPin receives a non-null
     * Pin.
     */
    private int pin = -1;
    private boolean pwmMode;
    private float min;
    private float max;
    private boolean rangeMappingOn;
    private String label;
    private String value;

    private transient Pin uiPin;

    public SplitPin() {
    }

    /**
     * Copies field by field; the uiPin reference is shared, not cloned.
     */
    public SplitPin(SplitPin splitPin) {
        this.pinType = splitPin.pinType;
        this.pin = splitPin.pin;
        this.pwmMode = splitPin.pwmMode;
        this.min = splitPin.min;
        this.max = splitPin.max;
        this.rangeMappingOn = splitPin.rangeMappingOn;
        this.label = splitPin.label;
        this.value = splitPin.value;
        this.uiPin = splitPin.uiPin;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; uiPin is not parcelled and stays
     * null until the hardware model is applied again.
     */
    protected SplitPin(Parcel in) {
        int index = in.readInt();
        // Reverses the ordinal encoding in writeToParcel, where -1 gives null and any other value
        // indexes PinType.values(), so reordering the PinType constants changes what existing
        // parcels decode to.
        this.pinType = index == -1 ? null : PinType.values()[index];
        this.pin = in.readInt();
        this.pwmMode = in.readByte() != 0;
        this.min = in.readFloat();
        this.max = in.readFloat();
        this.rangeMappingOn = in.readByte() != 0;
        this.label = in.readString();
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    public int getMax() {
        // The float-to-int cast truncates toward zero; for example, 9.7f reads as 9 and -2.5f
        // reads as -2.
        return (int) max;
    }

    public int getMin() {
        return (int) min;
    }

    public int getPin() {
        return pin;
    }

    public PinType getPinType() {
        return pinType;
    }

    public Pin getUiPin() {
        return uiPin;
    }

    public String getValue() {
        return value;
    }

    public boolean isRangeMappingOn() {
        return rangeMappingOn;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The int is widened to float, so magnitudes above 2^24 can lose precision; for example,
     * 16777217 is stored as 16777216.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setRangeMappingOn(boolean rangeMappingOn) {
        this.rangeMappingOn = rangeMappingOn;
    }

    public void setUiPin(Pin uiPin) {
        this.uiPin = uiPin;

        // A null argument clears only the link, while pin, pinType and pwmMode keep their last
        // values, so getPin still returns the old index.
        if (uiPin != null) {
            this.pin = uiPin.getIndex();
            this.pinType = uiPin.getType();
            this.pwmMode = uiPin.isPWM();
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "SplitPin{" +
                "pinType=" + pinType +
                ", pin=" + pin +
                ", min=" + min +
                ", max=" + max +
                ", rangeMappingOn=" + rangeMappingOn +
                ", label='" + label + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null pinType travels as -1 and each boolean as a single byte, matching the reads in
        // the Parcel constructor.
        dest.writeInt(pinType == null ? -1 : pinType.ordinal());
        dest.writeInt(pin);
        dest.writeByte((byte) (pwmMode ? 1 : 0));
        dest.writeFloat(min);
        dest.writeFloat(max);
        dest.writeByte((byte) (rangeMappingOn ? 1 : 0));
        dest.writeString(label);
        dest.writeString(value);
    }
}
