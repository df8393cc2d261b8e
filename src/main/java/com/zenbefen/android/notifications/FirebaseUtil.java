package com.zenbefen.android.notifications;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Push tokens for a server on the local network or on this host come from a Firebase app of their
 * own, initialized under the name LOCAL_SERVER_APP.
 */
public final class FirebaseUtil {

    public static final String LOCAL_SERVER_APP = "local_server";

    /**
     * Null when no such app was initialized.
     */
    public static FirebaseApp getLocalServerApp(Context context) {
        // Searched on every call, so an app initialized after an earlier lookup is still found;
        // the default app never matches this name.
        for (FirebaseApp app : FirebaseApp.getApps(context)) {
            if (LOCAL_SERVER_APP.equals(app.getName())) {
                return app;
            }
        }
        return null;
    }

}
