// Stand-in for Firebase Cloud Messaging (firebase-messaging, which no registry serves): the service a push is
// delivered to, written from the app's receiver. deliver() hands a push to the app as Firebase does: it starts the
// app's service that handles MESSAGING_EVENT with the push's data as extras; the service reads them back into a
// RemoteMessage for onMessageReceived. No push service is reached.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Delivers a data push to the app of this context. */
    public static void deliver(Context context, Map<String, String> data) {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        intent.setClassName(context, service.serviceInfo.name);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.startService(intent);
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
            // Called on the main thread here, unlike Firebase, which calls it on a background
            // thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
