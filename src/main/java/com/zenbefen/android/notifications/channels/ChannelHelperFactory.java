/*
 * Picks the channel helper by runtime API level: the Oreo helper on API 26 and up, otherwise a
 * helper that does nothing.
 */
package com.zenbefen.android.notifications.channels;

import android.os.Build;

public final class ChannelHelperFactory {

    public static ChannelHelper getChannelHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new OreoChannelHelper();
        }
        return new NoOpChannelHelper();
    }

}
