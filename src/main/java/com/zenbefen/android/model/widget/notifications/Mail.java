package com.zenbefen.android.model.widget.notifications;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NoPinWidget;

/**
 * No-pin e-mail widget, 2 by 1; to is the recipient address, null when none is set.
 */
public final class Mail extends NoPinWidget {

    private String to;

    public Mail() {
        super(WidgetType.EMAIL, PinMode.OUT);
        // This runs after the base constructor, so the 2 by 1 size replaces any default it set.
        setWidth(2);
        setHeight(1);
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

}
