package com.zenbefen.android.model.widget.other.webhook;

/**
 * One HTTP header of a web hook request.
 */
public class Header {

    /**
     * These are public and mutable; WebHook.putHeader overwrites value in place on a match.
     */
    public String name;
    public String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
