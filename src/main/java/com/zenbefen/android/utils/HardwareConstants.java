/*
 * Holds two parallel five-entry tables that pair battery size names with ascending numeric
 * thresholds, plus a private list of device names.
 */
package com.zenbefen.android.utils;

public final class HardwareConstants {

    public static final String[] batteryLevelNames = new String[]{"battery_s", "battery_m", "battery_l", "battery_xl", "battery_xxl"};
    public static final int[] batteryLevelThresholds = new int[]{
            1000,
            2400,
            5000,
            13000,
            28000,
    };
    private static final String[] deviceNames = {"Zenbefen", "Bluz", "Digistump Oak", "Onion Omega"};

}
