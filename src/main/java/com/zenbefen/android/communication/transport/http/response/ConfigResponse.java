package com.zenbefen.android.communication.transport.http.response;

/**
 * Answer of a device to the Wi-Fi configuration: status is "ok" or "error".
 */
public class ConfigResponse {

    /**
     * Gson fills this from the JSON field of the same name. It stays null when the field is
     * absent.
     */
    public String status;

}
