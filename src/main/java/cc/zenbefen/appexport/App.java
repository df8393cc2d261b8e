/*
 * Configures the exported app at the Application level. It resolves one theme name from resources,
 * applies its colours when the app is created, and builds the widget renderer registry that
 * getWidgetSettings returns. It normalises each project handed to setProjects and pushes every
 * change to the server through CommunicationService.startSendAction. These changes are: forcing
 * graph periods, migrating the widget theme, activating the project and requesting missing device
 * tokens. Resource flags read throughout this class decide which of these steps run.
 * rendererFactory is assigned only in onCreate, so getWidgetSettings returns null until onCreate
 * has run.
 */
package cc.zenbefen.appexport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.widgets.WidgetRendererFactory;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.RunMode;
import com.zenbefen.android.UserStore;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.device.GetTokenAction;
import com.zenbefen.android.model.protocol.action.project.SaveProjectSettingsAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.widget.dashboard.adapter.WidgetAdapterRegistry;
import com.zenbefen.android.widget.dashboard.controls.SuperGraphWidget;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Arrays;
import java.util.List;

public class App extends ZenbefenBaseApp {

    /**
     * User store bound to the server host and port from resources. It keeps the dashboard id in
     * preferences under "dashId", with an in-memory copy in front of it.
     */
    public static class DashSettings extends UserStore {

        /**
         * -1 means "not loaded yet". A stored value of -1 cannot be told apart from that, so in
         * that case preferences are read again on every getDashId call.
         */
        private int cachedDashId = -1;

        DashSettings(Context context) {
            super(context, context.getString(R.string.server_host), context.getResources().getInteger(R.integer.server_port));
        }

        /**
         * Reads preferences only on the first call, or while the cached value is still -1; after
         * that it answers from memory.
         */
        public int getDashId() {
            if (cachedDashId == -1) {
                cachedDashId = prefs.getInt("dashId", -1);
            }
            return cachedDashId;
        }

        /**
         * The cache is updated before the asynchronous apply(), so a getDashId right after this
         * returns the new id even if the write has not landed yet.
         */
        public void setDashId(int token) {
            this.cachedDashId = token;
            prefs.edit().putInt("dashId", token).apply();
        }

        /**
         * Only stages the removal on the caller's editor, which the caller must commit. Resetting
         * the cache makes the next getDashId re-read, and it returns -1 once the key is gone.
         */
        @Override
        protected void clearSettings(SharedPreferences.Editor prefsEditor) {
            prefsEditor.remove("dashId");
            cachedDashId = -1;
        }
    }

    /**
     * Built at the end of onCreate and returned as-is by getWidgetSettings.
     */
    private WidgetRendererFactory rendererFactory;

    @Override
    public String getAppName() {
        return getString(R.string.zenbefen_app_id);
    }

    @Override
    public void addProject(Project project) {
        if (!project.isActive()) {
            project.setActive(true);
            HelperRegistry.getInstance().applyAll(this, project);
        }

        project.setTheme(getThemeName());

        super.addProject(project);
    }

    @Override
    public void setProjects(List<Project> projects) {
        // The base list is stored first. The loop below then mutates the same Project objects and
        // sends each change to the server.
        super.setProjects(projects);

        String themeName = getThemeName();

        Resources resources = getResources();
        // When both flags are true, the liveOnly branch below wins, because it is tested first.
        boolean liveOnly = resources.getBoolean(R.bool.super_graph_only_live);
        boolean historyOnly = resources.getBoolean(R.bool.super_graph_only_history);

        for (Project it : projects) {
            if (liveOnly || historyOnly) {
                List<Widget> widgets = it.getWidgetsByType(WidgetType.ENHANCED_GRAPH);
                if (widgets != null) {
                    for (Widget widget : widgets) {
                        // The cast relies on every ENHANCED_GRAPH widget being a SuperGraph.
                        SuperGraph superGraph = (SuperGraph) widget;
                        // liveOnly sets every enhanced graph to LIVE and sends an update, even if
                        // it was already LIVE. historyOnly only moves LIVE graphs to DAY. For
                        // example, a graph on WEEK stays unchanged and no action is sent.
                        if (liveOnly) {
                            superGraph.setPeriod(GraphPeriod.LIVE);
                            CommunicationService.startSendAction(this, new UpdateWidgetAction(it.getId(), superGraph));
                        } else if (superGraph.getPeriod() == GraphPeriod.LIVE) {
                            superGraph.setPeriod(GraphPeriod.DAY);
                            CommunicationService.startSendAction(this, new UpdateWidgetAction(it.getId(), superGraph));
                        }
                    }
                }
            }

            //trying to change theme
            if (!TextUtils.equals(it.getTheme(), themeName)) {
                //reading old theme
                int projectId = it.getId();
                ThemeManager themeManager = ThemeManager.getInstance();
                AppTheme oldTheme = themeManager.getTheme(it.getTheme());
                AppTheme newTheme = themeManager.getTheme(themeName);
                // If either theme is unknown to ThemeManager, the widgets keep their colours, but
                // the project's theme name is still replaced below.
                if (oldTheme != null && newTheme != null) {
                    HelperRegistry helperRegistry = HelperRegistry.getInstance();
                    for (Widget widget : it.getWidgets()) {
                        // An update is sent only for widgets whose helper reports that the theme
                        // actually changed something.
                        if (helperRegistry.getHelperFor(widget).applyThemeToWidget(widget, oldTheme, newTheme)) {
                            CommunicationService.startSendAction(this, new UpdateWidgetAction(projectId, widget));
                        }
                    }
                }

                // Once the name is saved, the next setProjects call finds the names equal and
                // skips this block for the project.
                it.setTheme(getThemeName());
                CommunicationService.startSendAction(this, new SaveProjectSettingsAction(it));
            }

            //trying to active a project
            if (!it.isActive()) {
                it.setActive(true);
                HelperRegistry.getInstance().applyAll(this, it);
            }

            // Each device without a token gets its own GetTokenAction, but only when the
            // wifi_provisioning flag is set.
            if (isWifiProvisioningEnabled()) {
                int projectId = it.getId();
                for (Device device : it.getDevices()) {
                    if (device.getToken() == null) {
                        CommunicationService.startSendAction(this,
                                new GetTokenAction(projectId, device.getId()));
                    }
                }
            }
        }
    }

    @Override
    public String[] getThemeFiles() {
        String themeName = getThemeName();

        if (!"Zenbefen".equalsIgnoreCase(themeName) &&
                !"ZenbefenLight".equalsIgnoreCase(themeName) &&
                !"SparkFun".equalsIgnoreCase(themeName)) {
            return new String[]{"themes/zenbefen-theme.json",
                    "themes/blynklight-theme.json",
                    "themes/sparkfun-theme.json",
                    "apptheme.json"};
        }

        return new String[]{"themes/zenbefen-theme.json",
                "themes/blynklight-theme.json",
                "themes/sparkfun-theme.json"};
    }

    @Override
    public SuperGraphWidget getEventHandler() {
        Resources resources = getResources();
        boolean liveOnly = resources.getBoolean(R.bool.super_graph_only_live);
        boolean historyOnly = resources.getBoolean(R.bool.super_graph_only_history);

        if (historyOnly) {
            return SuperGraphWidget.createFullScreen(new GraphPeriod[]{GraphPeriod.ONE_HOUR, GraphPeriod.SIX_HOURS, GraphPeriod.DAY,
                    GraphPeriod.WEEK, GraphPeriod.MONTH, GraphPeriod.THREE_MONTHS});
        } else if (liveOnly) {
            return SuperGraphWidget.createFullScreen(new GraphPeriod[]{GraphPeriod.LIVE});
        }

        return super.getEventHandler();
    }

    @Override
    public WidgetAdapterRegistry getWidgetSettings() {
        return rendererFactory;
    }

    /**
     * Falls back to "Zenbefen" when the configured name is neither a ThemeManager theme nor
     * "AppTheme"; matching is case-sensitive here.
     */
    protected String getThemeName() {
        String themeName = getString(R.string.app_theme);
        if (!Arrays.asList(ThemeManager.THEME_NAMES).contains(themeName) &&
                !"AppTheme".equals(themeName)) {
            themeName = "Zenbefen";
        }
        return themeName;
    }

    @Override
    protected UserStore createUserStore() {
        // Makes DashSettings the app's UserStore, so dashboard id storage goes through it.
        return new DashSettings(this);
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }

    public boolean isWifiProvisioningEnabled() {
        return getResources().getBoolean(R.bool.wifi_provisioning);
    }

    @Override
    public Intent getStartIntent() {
        Intent intent = new Intent(this, ProjectActivity.class);
        //open the project screen in a fresh task without a transition animation
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    public Class<? extends com.zenbefen.android.notifications.NotificationWorker> getNotificationsClass() {
        // Points to this package's NotificationWorker, whose intents open ProjectActivity in a
        // fresh task.
        return NotificationWorker.class;
    }

    @Override
    protected RunMode getDefaultRunMode() {
        return RunMode.APP_EXPORT;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrash.setCrashCollectionEnabled(true);

        ThemeManager themeManager = ThemeManager.getInstance();

        String themeName = getThemeName();
        themeManager.setCurrentTheme(themeName);

        themeManager.setPrimaryColor(themeName, ContextCompat.getColor(this, R.color.app_color));

        Resources resources = getResources();
        if (resources.getBoolean(R.bool.custom_project_background)) {
            themeManager.setProjectActiveBackgroundColor(themeName,
                    ContextCompat.getColor(this, R.color.project_background_color));
        }
        if (resources.getBoolean(R.bool.custom_widget_background)) {
            int widgetBackgroundColor = ContextCompat.getColor(this, R.color.widget_background_color);
            // Replaces only the alpha byte, which ColorUtils requires to be 0 to 255. For example,
            // 0xFF112233 with an alpha of 128 becomes 0x80112233.
            widgetBackgroundColor = ColorUtils.setAlphaComponent(widgetBackgroundColor, resources.getInteger(R.integer.widget_background_alpha));
            themeManager.setWidgetBackgroundColor(themeName, widgetBackgroundColor);
        }

        rendererFactory = WidgetRendererFactory.create(this);
    }

}
