/*
 * Kinds of pins, each tied to a one-letter code: 'd', 'a' or 'v'.
 */
package com.zenbefen.android.model.enums;

public enum PinType {

    DIGITAL('d'),
    ANALOG('a'),
    VIRTUAL('v');

    public final char code;

    PinType(char code) {
        this.code = code;
    }

    /**
     * The match is case-sensitive, and any character other than 'd' or 'a' gives VIRTUAL, so 'v',
     * 'D' or 'x' all map to VIRTUAL.
     */
    public static PinType getPinTypeBasedOnChar(char code) {
        switch (code) {
            case 'd':
                return DIGITAL;
            case 'a':
                return ANALOG;
            default:
                return VIRTUAL;
        }
    }

}
