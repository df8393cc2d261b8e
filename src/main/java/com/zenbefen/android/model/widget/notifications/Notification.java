/*
 * Holds the settings of a notification widget that uses no pin: a priority, an optional sound URI,
 * and whether to notify when offline, with an ignore period. The constructor sets normal priority
 * and turns offline notify off. The ignore period stays 0 and the sound URI stays null until they
 * are set.
 */
package com.zenbefen.android.model.widget.notifications;

import com.zenbefen.android.model.enums.NotificationPriority;
import com.zenbefen.android.model.enums.PinMode;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NoPinWidget;

public final class Notification extends NoPinWidget {

    /**
     * Default the constructor gives notifyWhenOffline.
     */
    public static final boolean DEFAULT_OFFLINE_NOTIFY = false;

    private boolean notifyWhenOffline;
    /**
     * Stored exactly as given; no range check is made here.
     */
    private int notifyWhenOfflineIgnorePeriod;
    private String soundUri;
    private NotificationPriority priority;

    public Notification() {
        super(WidgetType.NOTIFICATION, PinMode.OUT);
        setWidth(2);
        setHeight(1);

        this.priority = NotificationPriority.normal;
        this.notifyWhenOffline = DEFAULT_OFFLINE_NOTIFY;
    }

    public int getNotifyWhenOfflineIgnorePeriod() {
        return notifyWhenOfflineIgnorePeriod;
    }

    public NotificationPriority getPriority() {
        return priority;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public boolean isNotifyWhenOffline() {
        return notifyWhenOffline;
    }

    public void setNotifyWhenOffline(boolean notifyWhenOffline) {
        this.notifyWhenOffline = notifyWhenOffline;
    }

    public void setNotifyWhenOfflineIgnorePeriod(int notifyWhenOfflineIgnorePeriod) {
        this.notifyWhenOfflineIgnorePeriod = notifyWhenOfflineIgnorePeriod;
    }

    public void setPriority(NotificationPriority priority) {
        this.priority = priority;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

}
