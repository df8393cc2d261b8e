package com.zenbefen.android.model.widget.other.eventor.model.enums;

import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.action.Mail;
import com.zenbefen.android.model.widget.other.eventor.model.action.Notify;
import com.zenbefen.android.model.widget.other.eventor.model.action.SetPin;
import com.zenbefen.android.model.widget.other.eventor.model.action.Twit;
import com.zenbefen.android.model.widget.other.eventor.model.action.Wait;

/**
 * Kinds of eventor action, each mapped to its class. The constant names are the JSON "type"
 * values, and the ordinals are parcelled, so neither may change.
 */
public enum ActionType {

    /**
     * New constants go at the end; inserting or reordering shifts the ordinals of values already
     * parcelled.
     */
    SETPIN(SetPin.class),
    WAIT(Wait.class),
    NOTIFY(Notify.class),
    MAIL(Mail.class),
    TWIT(Twit.class);

    private final Class<? extends BaseAction> actionClass;

    ActionType(Class<? extends BaseAction> actionClass) {
        this.actionClass = actionClass;
    }

    /**
     * Exact, case-sensitive match on the constant name; null when nothing matches.
     */
    public static ActionType find(String name) {
        for (ActionType type : values()) {
            // name() is never null, so a null argument matches nothing and returns null.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public Class<? extends BaseAction> getActionClass() {
        return actionClass;
    }

}
