/*
 * Helper for Twitter notification widgets: a 2 by 1 size, and a copy that takes the shared
 * settings plus the account credentials.
 */
package com.zenbefen.android.communication.converters.notifications;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Twitter;

public final class TwitterConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Twitter twitter = (Twitter) widget;

        Twitter copy = new Twitter();
        WidgetCopier.copySettings(twitter, copy);
        // Secret, username and token are copied field by field, so any credential field added to
        // Twitter needs a matching line here.
        copy.setSecret(twitter.getSecret());
        copy.setUsername(twitter.getUsername());
        copy.setToken(twitter.getToken());

        return copy;
    }

}
