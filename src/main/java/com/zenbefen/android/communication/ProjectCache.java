/*
 * Records a project's creation timestamp in private shared preferences under a per-project key, so
 * a later check can tell whether the same project was saved, then clears the record.
 */
package com.zenbefen.android.communication;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbefen.android.model.Project;

public final class ProjectCache {

    private final SharedPreferences preferences;

    ProjectCache(Context context) {
        this.preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public void removeProject(int projectId) {
        preferences.edit().remove("project_" + projectId).apply();
    }

    public void saveProjectTimestamp(Project project) {
        preferences.edit().putLong("project_" + project.getId(), project.getCreatedAt()).apply();
    }

    /**
     * This is a one-shot check because the key is removed before returning. For example, with 1000
     * stored and a createdAt of 1000 it returns true, and a second call reads -1 and returns
     * false.
     */
    public boolean consumeProjectCache(Project project) {
        long saveTimestamp = preferences.getLong("project_" + project.getId(), -1);
        preferences.edit().remove("project_" + project.getId()).apply();
        return saveTimestamp != -1 && (project.getCreatedAt() == saveTimestamp);
    }

}
