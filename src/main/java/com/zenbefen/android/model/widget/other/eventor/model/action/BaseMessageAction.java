package com.zenbefen.android.model.widget.other.eventor.model.action;

import android.os.Parcel;

import com.zenbefen.android.model.widget.other.eventor.model.enums.ActionType;

/**
 * Base of the eventor actions that send a text message (mail, notification, tweet).
 */
public abstract class BaseMessageAction extends BaseAction {

    /**
     * This may be null; writeString and readString carry a null through unchanged.
     */
    public String message;

    BaseMessageAction(ActionType type) {
        super(type);
    }

    /**
     * Reads the message after the BaseAction state, the same order writeToParcel writes it.
     */
    BaseMessageAction(Parcel parcel) {
        super(parcel);
        message = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The message must follow the type, matching the read order in the Parcel constructor.
        out.writeString(message);
    }

}
