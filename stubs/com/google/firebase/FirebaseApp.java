// Stand-in for Firebase (firebase-common, which no registry serves in a usable version): a named Firebase
// app, written from the app's callers. Nothing leaves the device.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {

    private static final FirebaseApp DEFAULT_APP = new FirebaseApp("[DEFAULT]");

    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    public static FirebaseApp getInstance() {
        // Never throws, unlike Firebase before the default app is initialized.
        return DEFAULT_APP;
    }

    /**
     * The apps initialized in this process: only the default one.
     */
    public static List<FirebaseApp> getApps(Context context) {
        return Collections.singletonList(DEFAULT_APP);
    }

    public String getName() {
        return name;
    }
}
