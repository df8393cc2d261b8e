package com.zenbefen.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.path.android.jobqueue.JobManager;
import com.zenbefen.android.model.App;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.task.BoardsLoadTask;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.utils.DeviceUtils;
import com.zenbefen.android.widget.dashboard.adapter.WidgetAdapterRegistry;
import com.zenbefen.android.widget.dashboard.controls.SuperGraphWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application base of every build: it holds the signed-in user, the loaded projects, apps and
 * hardware models, the user store, the UI preferences, the UI state cache and the job manager.
 * Subclasses name the app, its themes, its screens and its user store.
 */
public abstract class ZenbefenBaseApp extends Application {

    public UserStore userStore;
    public SharedPreferences uiPrefs;
    /**
     * Every other user of AppCache.getInstance() shares this same instance.
     */
    public final AppCache cache = AppCache.getInstance();

    /**
     * Keyed by project id, so a project with an id that is already held replaces the earlier one.
     */
    private final Map<Integer, Project> projects = new ConcurrentHashMap<>();
    /**
     * addApp appends without checking, so the same app can be held twice.
     */
    private final List<App> apps = new ArrayList<>();

    /**
     * Volatile so a list set on one thread is seen by readers on others. Null until
     * setHardwareModels is called.
     */
    private volatile List<HardwareModel> hardwareModels;
    private volatile User user;

    private SharedPreferences notificationPrefs;
    private JobManager requestManager;

    private volatile boolean inBackground;
    private volatile boolean connected;
    private volatile boolean appOn;

    private String token;
    private int selectedIndex;

    public abstract String getAppName();

    public abstract String[] getThemeFiles();

    public abstract Intent getStartIntent();

    public abstract Class<? extends com.zenbefen.android.notifications.NotificationWorker> getNotificationsClass();

    public abstract WidgetAdapterRegistry getWidgetSettings();

    public abstract boolean isOfflineMode();

    protected abstract RunMode getDefaultRunMode();

    protected abstract UserStore createUserStore();

    /**
     * The screen a newly registered account opens; the start screen unless a build has another.
     */
    public Intent getMainIntent() {
        return getStartIntent();
    }

    public RunMode getMode() {
        return getDefaultRunMode();
    }

    public SuperGraphWidget getEventHandler() {
        return SuperGraphWidget.createDefault();
    }

    public JobManager getRequestManager() {
        return requestManager;
    }

    //------------ User

    /**
     * Never null: without a signed-in user this is an empty one on the store's server.
     */
    public User getUser() {
        // Loaded from the store on first use. This needs onCreate to have set userStore first.
        if (user == null) {
            user = userStore.getUser();
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // The held user is replaced before the store saves it, so getUser returns the new user
        // even while the save runs.
        userStore.saveUser(user);
    }

    public void resetUser() {
        // The store is cleared first, so the user read back is the store's empty one, not the old
        // one.
        userStore.clear();
        user = userStore.getUser();
    }

    public boolean hasSharedToken() {
        return getUser().isShared();
    }

    public boolean isCustomServer() {
        return !userStore.getServerHolder().isDefault;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    //------------ Projects and apps

    public Project getProject(int projectId) {
        return projects.get(projectId);
    }

    public Collection<Project> getProjects() {
        return projects.values();
    }

    /**
     * A new list on every call, ordered by creation time; changing it does not change the held
     * projects.
     */
    public List<Project> getSortedProjects() {
        List<Project> sorted = new ArrayList<>(projects.values());
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * Replaces every held project. If two projects in the list share an id, the later one is kept.
     */
    public void setProjects(List<Project> projects) {
        this.projects.clear();
        for (Project project : projects) {
            this.projects.put(project.getId(), project);
        }
    }

    public void addProject(Project project) {
        projects.put(project.getId(), project);
    }

    public boolean hasActiveProject() {
        // False when no project is held.
        for (Project project : projects.values()) {
            if (project.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One more than the highest held project id, so it matches no held project.
     */
    public int generateProjectId() {
        // For held ids 3 and 7 this gives 8. With no projects, or only ids below 1, it gives 1.
        int id = 1;
        for (Project project : projects.values()) {
            if (project.getId() >= id) {
                id = project.getId() + 1;
            }
        }
        return id;
    }

    public void setApps(List<App> apps) {
        this.apps.clear();
        // The elements are copied, so later changes to the given list do not reach the held one.
        this.apps.addAll(apps);
    }

    public void addApp(App app) {
        apps.add(app);
    }

    public List<HardwareModel> getHardwareModels() {
        return hardwareModels;
    }

    public void setHardwareModels(List<HardwareModel> hardwareModels) {
        this.hardwareModels = hardwareModels;
    }

    //------------ Notifications

    /**
     * Keeps the sound of the project's notification widget for the notifications shown later.
     */
    public void showNotification(int projectId, String soundUri) {
        // The key must match the one getNotificationUri reads. A null sound removes the key, and
        // apply writes it in the background.
        notificationPrefs.edit().putString("sound_" + projectId, soundUri).apply();
    }

    /**
     * Null when the project has no notification sound.
     */
    public Uri getNotificationUri(int projectId) {
        String soundUri = notificationPrefs.getString("sound_" + projectId, null);
        // An empty stored string counts as no sound, the same as a missing key.
        return TextUtils.isEmpty(soundUri) ? null : Uri.parse(soundUri);
    }

    //------------ State

    /**
     * True while no screen of the app is in the foreground.
     */
    public boolean isInBackground() {
        return inBackground;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isAppOn() {
        return appOn;
    }

    public void setAppOn(boolean appOn) {
        this.appOn = appOn;
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkAvailable() {
        return DeviceUtils.isNetworkAvailable(this);
    }

    /**
     * Projects keep their scroll positions for this process only, so there is nothing to write.
     */
    public void saveScrollCache() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The user store comes first because getUser and isCustomServer read it.
        userStore = createUserStore();
        uiPrefs = getSharedPreferences("ui", Context.MODE_PRIVATE);
        notificationPrefs = getSharedPreferences("notification", Context.MODE_PRIVATE);

        // The job manager must exist before the board load job is added at the end of this method.
        requestManager = new JobManager(this);

        // Debug logging is on only when the app is built debuggable.
        AppLog.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Subclasses select and recolour a theme right after this, so the themes must be loaded.
        ThemeManager.getInstance().loadThemes(this, getThemeFiles());

        // This runs last, once the stores, preferences and themes are set.
        requestManager.addJobInBackground(new BoardsLoadTask(this));
    }
}
