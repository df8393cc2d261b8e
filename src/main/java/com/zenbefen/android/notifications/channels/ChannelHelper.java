package com.zenbefen.android.notifications.channels;

import android.content.Context;

/**
 * Call-site entry point; get an instance from ChannelHelperFactory so older API levels get a
 * no-op.
 */
public interface ChannelHelper {

    /**
     * Creates notification channel when it is allowed by API level
     *
     * @param context     app context
     * @param channelId   channel id
     * @param channelName channel name
     * @param importance  channel importance
     */
    void createChannel(Context context, String channelId, String channelName, int importance);

}
