/*
 * Player widget on one output pin, with command strings for play, stop, previous and next, plus a
 * play-state flag. The flag can be set directly or through updateProperty under the name isOnPlay.
 */
package com.zenbefen.android.model.widget.other;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.OnePinWidget;

public final class Player extends OnePinWidget {

    public static final String PLAY = "play";
    public static final String STOP = "stop";
    public static final String PREV = "prev";
    public static final String NEXT = "next";
    private boolean isOnPlay;

    public Player() {
        super(WidgetType.PLAYER, PinMode.OUT);
        setWidth(8);
        setHeight(2);
    }

    public void setOnPlay(boolean onPlay) {
        this.isOnPlay = onPlay;
    }

    public boolean isOnPlay() {
        return isOnPlay;
    }

    @Override
    public void updateProperty(String propertyName, String propertyValue) {
        super.updateProperty(propertyName, propertyValue);

        // Any value other than exactly "true" clears the flag, including null or "TRUE".
        if ("isOnPlay".equals(propertyName)) {
            this.isOnPlay = "true".equals(propertyValue);
        }
    }
}
