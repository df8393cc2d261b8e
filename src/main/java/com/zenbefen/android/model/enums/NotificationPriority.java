package com.zenbefen.android.model.enums;

/**
 * Constant names are lowercase, so name() and valueOf work with "normal" and "high".
 */
public enum NotificationPriority {

    normal,
    high;

}
