package com.zenbefen.android.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.notifications.channels.ChannelHelperFactory;

/**
 * Shows the push messages of a project. While a screen of the app is in front, the message goes to
 * it through the ordered com.zenbefen.android.NOTIFICATION broadcast, which shows it as a dialog;
 * otherwise it becomes a system notification that opens the intent of createIntent. Each build
 * names its subclass in ZenbefenBaseApp.getNotificationsClass().
 */
public abstract class NotificationWorker {

    private static final String CHANNEL_ID = "notifications";

    protected abstract Intent createIntent(Context context, int projectId);

    public void showMessage(Context context, int projectId, String message) {
        ZenbefenBaseApp app = (ZenbefenBaseApp) context.getApplicationContext();
        // Both checks must hold for the in-app dialog; a running app that is in the background
        // still gets a system notification.
        if (app.isAppOn() && !app.isInBackground()) {
            Intent intent = new Intent("com.zenbefen.android.NOTIFICATION");
            // setPackage keeps the broadcast inside this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("message", message);
            intent.putExtra("projectId", projectId);
            context.sendOrderedBroadcast(intent, null);
        } else {
            showNotification(app, projectId, message);
        }
    }

    private void showNotification(ZenbefenBaseApp app, int projectId, String message) {
        // The channel is created before notifying, since on newer platforms a notification posted
        // to a missing channel is not shown.
        ChannelHelperFactory.getChannelHelper().createChannel(app, CHANNEL_ID, app.getAppName(),
                NotificationManagerCompat.IMPORTANCE_HIGH);

        // The project id as request code gives one PendingIntent per project; FLAG_UPDATE_CURRENT
        // refreshes its extras, FLAG_IMMUTABLE stops other apps changing them.
        PendingIntent contentIntent = PendingIntent.getActivity(app, projectId, createIntent(app, projectId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(app.getAppName())
                .setContentText(message)
                .setSound(app.getNotificationUri(projectId))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // The project id is also the notification id, so a new message from the same project
        // replaces the previous one.
        NotificationManagerCompat.from(app).notify(projectId, builder.build());
    }

}
