package com.zenbefen.android.notifications.channels;

import android.content.Context;

/**
 * Used below API 26, where the platform has no notification channels to create.
 */
class NoOpChannelHelper implements ChannelHelper {
    /**
     * No action since channels are not allowed by API level
     *
     * @param context     app context
     * @param channelId   channel id
     * @param channelName channel name
     * @param importance  channel importance
     */
    @Override
    public void createChannel(Context context, String channelId, String channelName, int importance) {

    }
}
