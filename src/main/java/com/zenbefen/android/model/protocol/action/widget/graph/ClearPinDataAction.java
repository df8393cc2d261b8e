/*
 * Builds the server action that deletes stored history for one pin of a device. The pin type
 * character and the pin number are followed by the literal "del". The message is addressed either
 * by the bare id or by a target pair, depending on targetId. Both pin values are also kept so they
 * can be parcelled.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;

/**
 * Deletion of graph history data of a pin
 */
public final class ClearPinDataAction extends DeviceServerAction {

    @SuppressWarnings({"hiding"})
    public static final Parcelable.Creator<ClearPinDataAction> CREATOR = new Parcelable.Creator<ClearPinDataAction>() {
        public ClearPinDataAction createFromParcel(Parcel source) {
            return new ClearPinDataAction(source);
        }

        public ClearPinDataAction[] newArray(int size) {
            return new ClearPinDataAction[size];
        }
    };

    private final char pinTypeChar;
    private final int pin;

    public ClearPinDataAction(int id, int targetId, char pinTypeChar, int pin) {
        super((byte) 10, id, targetId);
        this.pinTypeChar = pinTypeChar;
        this.pin = pin;

        // A targetId of exactly 0 selects the bare id. Any other value, negatives included, goes
        // through createTargetPair(id, targetId).
        if (targetId == 0) {
            setActionString(HardwareMessage.create(id, pinTypeChar, pin, "del"));
        } else {
            setActionString(HardwareMessage.create(HardwareMessage.createTargetPair(id, targetId),
                    pinTypeChar, pin, "del"));
        }
    }

    /**
     * The pin type char was stored in the Parcel as an int and is cast back here, read in the same
     * order as writeToParcel.
     */
    private ClearPinDataAction(Parcel source) {
        super(source);
        this.pinTypeChar = (char) source.readInt();
        this.pin = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pinTypeChar);
        dest.writeInt(pin);
    }
}
