package com.zenbefen.android.model;

/**
 * Server endpoint the user connects to. A default holder stands for the built-in server, and
 * User then ignores host and port.
 */
public class ServerHolder {

    /**
     * The fields are final, so a holder cannot change; build a new one to switch servers.
     */
    public final String host;
    public final int port;
    public final boolean isDefault;

    public ServerHolder(String host, int port, boolean isDefault) {
        this.host = host;
        this.port = port;
        this.isDefault = isDefault;
    }

}
