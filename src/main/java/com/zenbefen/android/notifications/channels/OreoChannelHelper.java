/*
 * Registers a notification channel through the system NotificationManager on API 26 and later.
 */
package com.zenbefen.android.notifications.channels;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

@TargetApi(26)
class OreoChannelHelper implements ChannelHelper {
    @Override
    public void createChannel(Context context, String channelId, String channelName, int importance) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel is created only when no channel with this id exists, so repeat calls leave
        // an existing channel's name and importance unchanged.
        if (manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            manager.createNotificationChannel(channel);
        }
    }
}
