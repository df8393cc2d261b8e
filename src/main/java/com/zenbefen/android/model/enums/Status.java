/*
 * Two-state connection status flag: ONLINE or OFFLINE.
 */
package com.zenbefen.android.model.enums;

public enum Status {

    ONLINE,
    OFFLINE

}
