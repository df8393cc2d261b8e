// Stand-in for Firebase Crash Reporting (firebase-crash, which no registry serves): logs the collection switch.
// No report leaves the device.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void setCrashCollectionEnabled(boolean enabled) {
        Log.d("FirebaseCrash", "crash collection " + (enabled ? "enabled" : "disabled"));
    }
}
