package com.zenbefen.android.model.widget.notifications;

import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NoPinWidget;

/**
 * No-pin Twitter widget, 2 by 1, holding the connected account's username and access token and
 * secret; the secret is null while no account is connected.
 */
public final class Twitter extends NoPinWidget {

    private String username;
    private String token;
    private String secret;

    public Twitter() {
        super(WidgetType.TWITTER, PinMode.OUT);
        // This runs after the base constructor, so the 2 by 1 size replaces any default it set.
        setWidth(2);
        setHeight(1);
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Nothing ties the three fields together, so set username, token and secret as a group to keep
     * them from one account.
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
