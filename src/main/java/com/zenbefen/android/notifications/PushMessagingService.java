package com.zenbefen.android.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbefen.android.ZenbefenBaseApp;

import java.util.Map;

/**
 * Receives a project's push messages: the data carries the project id in "dashId" and the text in "body", which
 * go to the build's NotificationWorker (ZenbefenBaseApp.getNotificationsClass()).
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        try {
            // A new worker is made per message from the class the build names; it needs a public
            // no-argument constructor, otherwise reflection fails with IllegalStateException.
            app.getNotificationsClass().newInstance().showMessage(this, Integer.parseInt(data.get("dashId")), data.get("body"));
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
