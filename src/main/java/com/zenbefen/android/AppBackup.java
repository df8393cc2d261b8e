/*
 * Backup agent that, on creation, registers one shared-preferences helper under the key "prefs".
 * The helper covers five named preference files plus the package's default preferences file.
 */
package com.zenbefen.android;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

public class AppBackup extends BackupAgentHelper {

    /**
     * Builds the default preferences file name from the package name, e.g. package "a.b" gives
     * "a.b_preferences".
     */
    private static String getPrefsName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(
                this, "app", "ui", "notification", "cache", "device.xml", getPrefsName(this));
        addHelper("prefs", helper);
    }
}
