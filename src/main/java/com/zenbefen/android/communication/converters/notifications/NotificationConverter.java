/*
 * Helper for notification widgets: it reports a 2 by 1 size and copies a widget by taking the
 * shared settings plus the two notification-specific fields.
 */
package com.zenbefen.android.communication.converters.notifications;

import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Notification;

public final class NotificationConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Notification notification = (Notification) widget;

        Notification copy = new Notification();
        WidgetCopier.copySettings(notification, copy);

        // The offline flag and priority are copied by hand after the shared settings. A new field
        // on Notification needs its own line here, or copies will lack it.
        copy.setNotifyWhenOffline(notification.isNotifyWhenOffline());
        copy.setPriority(notification.getPriority());

        return copy;
    }

}
