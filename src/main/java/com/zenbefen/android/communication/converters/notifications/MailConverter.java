/*
 * Builds the helper for mail notification widgets. It gives them a 2 by 1 grid size and makes
 * copies that carry only the shared settings. It also fills in the recipient when the widget is
 * added.
 */
package com.zenbefen.android.communication.converters.notifications;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.copy.WidgetCopier;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.additional.Size;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Mail;

public final class MailConverter extends WidgetHelper {

    @Override
    public Size getSize() {
        return new Size(2, 1);
    }

    @Override
    public Widget copyWidget(Widget widget) {
        Mail mail = (Mail) widget;

        Mail copy = new Mail();
        WidgetCopier.copySettings(mail, copy);

        return copy;
    }

    /**
     * When the widget is added, the recipient is set to the signed-in user's login, so a new mail
     * widget targets the current account.
     */
    @Override
    public void onAppWidgetAdded(ZenbefenBaseApp app, Project project, Widget widget) {
        Mail notification = (Mail) widget;
        notification.setTo(app.getUser().login);
    }
}
