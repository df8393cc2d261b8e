package com.zenbefen.android.model;

/**
 * Login data of a shared-project session, filled from JSON by Gson; User(SharedProfile) reads it.
 */
public class SharedProfile {

    public String server;
    public int port;
    public String token;
    public int projectId;
    public String projectTitle;
    public String username;
    /**
     * Gson leaves this null when the JSON has no type or names no constant.
     */
    public Type type;

    public enum Type {
        PROJECT_SHARE,
        PROJECT_SHARE_PUBLIC
    }

}
