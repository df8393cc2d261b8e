/*
 * Holds one account's credentials and the server it connects to, filled from defaults, from a
 * shared profile, or from a ServerHolder. Each constructor that takes a ServerHolder uses the
 * default host and port when the holder is marked default, and otherwise copies the holder's host
 * and port. Identity rests only on login, server and port, so two users with different passwords
 * or tokens compare equal. The connection target and the logged-out check are both derived from
 * these fields rather than stored.
 */
package com.zenbefen.android.model.auth;

import android.text.TextUtils;

import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.SharedProfile;

public class User {

    public static final String SERVER_DEFAULT = "iot-cloud.example";
    public static final String SERVER_QA = "qa-server.example";
    public static final int PORT_DEFAULT = 8443;

    public String login;
    public String password;
    public boolean logged;
    public String server;
    public int port;
    /**
     * -1 until a shared profile sets a project id.
     */
    public int sharedProjectId = -1;
    public String sharedProjectTitle;
    public String sharedToken;
    public boolean isSharedPublic;
    public String facebook;
    public boolean revoked;

    /**
     * When non-null, getUserServerUrl returns this instead of server.
     */
    public String geoServer;

    /**
     * Login, password, token and facebook all stay null, so isNotLogged returns true for an
     * instance built here.
     */
    public User() {
        logged = false;

        this.server = SERVER_DEFAULT;
        this.port = PORT_DEFAULT;
    }

    /**
     * The logged field keeps its default false and password stays null, so isNotLogged depends on
     * the profile's username and token. isSharedPublic is true only for the PROJECT_SHARE_PUBLIC
     * type.
     */
    public User(SharedProfile profile) {
        this.login = profile.username;
        this.sharedToken = profile.token;
        this.server = profile.server;
        this.port = profile.port;
        this.isSharedPublic = profile.type == SharedProfile.Type.PROJECT_SHARE_PUBLIC;
        this.sharedProjectId = profile.projectId;
        this.sharedProjectTitle = profile.projectTitle;
    }

    /**
     * Password stays null, so isNotLogged is false only when both login and facebook are
     * non-empty.
     */
    public User(String login, String facebook, ServerHolder serverHolder) {
        logged = false;

        this.facebook = facebook;
        this.login = login;

        // A default holder's own host and port are ignored in favour of the constants.
        if (serverHolder.isDefault) {
            this.server = SERVER_DEFAULT;
            this.port = PORT_DEFAULT;
        } else {
            this.server = serverHolder.host;
            this.port = serverHolder.port;
        }
    }

    public User(String login, String password, boolean isLogged, ServerHolder serverHolder) {
        // A null sharedToken makes isShared() return false for users built through this
        // constructor.
        this(login, password, isLogged, serverHolder, null, false);
    }

    public User(String login, String password, boolean isLogged,
                ServerHolder serverHolder, String sharedToken, boolean isShared) {
        this.login = login;
        this.password = password;
        this.logged = isLogged;
        this.sharedToken = sharedToken;
        // The isShared argument only sets isSharedPublic; isShared() looks at sharedToken alone.
        this.isSharedPublic = isShared;

        if (serverHolder.isDefault) {
            this.server = SERVER_DEFAULT;
            this.port = PORT_DEFAULT;
        } else {
            this.server = serverHolder.host;
            this.port = serverHolder.port;
        }
    }

    public String getUserServerUrl() {
        return geoServer == null ? server : geoServer;
    }

    public boolean isShared() {
        // Any non-null token counts, including an empty string.
        return sharedToken != null;
    }

    public boolean isNotLogged() {
        // True when login is empty, or when none of password, token or facebook is non-empty. For
        // example, login "a", password "" and facebook "x" gives false.
        return TextUtils.isEmpty(login)
                || (TextUtils.isEmpty(password)
                && TextUtils.isEmpty(sharedToken)
                && TextUtils.isEmpty(facebook));
    }

    @Override
    public String toString() {
        return "User{" +
                "login='" + login + '\'' +
                ", password='" + password + '\'' +
                ", logged=" + logged +
                ", server='" + server + '\'' +
                ", port=" + port +
                ", sharedProjectId=" + sharedProjectId +
                ", sharedProjectTitle='" + sharedProjectTitle + '\'' +
                ", sharedToken='" + sharedToken + '\'' +
                ", isSharedPublic=" + isSharedPublic +
                ", facebook='" + facebook + '\'' +
                ", revoked=" + revoked +
                ", geoServer='" + geoServer + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Compares port, login and server with null-safe equality; the other fields are ignored,
        // matching hashCode.
        boolean equals = false;

        if (this == o) {
            equals = true;
        } else if (o != null && getClass() == o.getClass()) {
            User user = (User) o;

            if (port == user.port && (login != null ? login.equals(user.login) : user.login == null)) {
                equals = server != null ? server.equals(user.server) : user.server == null;
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals uses, so equal users hash alike.
        int result = login != null ? login.hashCode() : 0;
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + port;
        return result;
    }

}
