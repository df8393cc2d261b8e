package com.zenbefen.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.auth.User;

/**
 * The signed-in user and the device tokens, kept in the "app" preferences, and the server the app
 * talks to. Subclasses keep their own settings in the same preferences and drop them in
 * clearSettings.
 */
public abstract class UserStore {

    /**
     * Subclasses share these preferences. Their keys must not clash with login, password, logged
     * or the token_ prefix.
     */
    protected final SharedPreferences prefs;

    private final ServerHolder serverHolder;

    protected UserStore(Context context, String host, int port) {
        this.prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        // The third argument is true only when host equals User.SERVER_DEFAULT.
        this.serverHolder = new ServerHolder(host, port, User.SERVER_DEFAULT.equals(host));
    }

    protected abstract void clearSettings(SharedPreferences.Editor prefsEditor);

    public ServerHolder getServerHolder() {
        return serverHolder;
    }

    /**
     * An empty, not logged user when none was saved.
     */
    public User getUser() {
        // Missing keys give a null login, a null password and false.
        return new User(prefs.getString("login", null), prefs.getString("password", null),
                prefs.getBoolean("logged", false), serverHolder);
    }

    public void saveUser(User user) {
        // apply updates the preferences in memory at once and writes to disk in the background.
        prefs.edit()
                .putString("login", user.login)
                .putString("password", user.password)
                .putBoolean("logged", user.logged)
                .apply();
    }

    /**
     * True while a logged user is saved.
     */
    public boolean isActive() {
        return prefs.getBoolean("logged", false);
    }

    /**
     * A null token removes the stored one.
     */
    public void saveDeviceToken(int projectId, int deviceId, String token) {
        // Project 3 and device 7 give the key "token_3_7".
        prefs.edit().putString("token_" + projectId + "_" + deviceId, token).apply();
    }

    /**
     * Drops the saved user and the subclass settings; device tokens stay.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit()
                .remove("login")
                .remove("password")
                .remove("logged");
        // Subclass removals join this editor, so one apply commits them together.
        clearSettings(editor);
        editor.apply();
    }
}
