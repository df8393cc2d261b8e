/*
 * Holds a user's apps and projects as filled in by Gson. Projects are read from the JSON key
 * "dashBoards", and either list stays null when its key is absent.
 */
package com.zenbefen.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class UserProfile {

    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private List<App> apps;

    @SerializedName(value = "dashBoards")
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private List<Project> projects;

    public List<App> getApps() {
        return apps;
    }

    public List<Project> getProjects() {
        return projects;
    }

}
