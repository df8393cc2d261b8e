/*
 * Runs the dashboard screen of an exported project and adds a right-hand drawer that lists the
 * project's devices, with an offline-count badge on a custom toolbar item. The screen switches
 * between four exclusive states: spinner (showContent), dashboard (showDevices), no-device or scan
 * prompt (showNoDevices, showScanPrompt) and connection error (showConnectError). Only the
 * dashboard state unlocks the drawer. Widget clicks open a settings editor for the seven supported
 * types, and the device-tiles add action opens a template picker. New devices are tied to the
 * chosen template in steps: captureDeviceCount snapshots the device count, a provisioning result
 * arrives, and addDevicesToTemplate appends every device past that snapshot. Subclasses supply the
 * Wi-Fi/non-Wi-Fi split, the device editor, the devices mode, state restore and connection retry.
 */
package cc.zenbefen.export.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.zenbefen.export.R;
import cc.zenbefen.export.activity.settings.BluetoothEditActivity;
import cc.zenbefen.export.activity.settings.BluetoothSerialEditActivity;
import cc.zenbefen.export.activity.settings.MailEditActivity;
import cc.zenbefen.export.activity.settings.RTCEditActivity;
import cc.zenbefen.export.activity.settings.TimerEditActivity;
import cc.zenbefen.export.activity.settings.TwitterEditActivity;
import cc.zenbefen.export.activity.settings.VideoEditActivity;
import cc.zenbefen.export.tiles.DeviceAddTile;
import cc.zenbefen.appexport.controls.DeviceSelectorRenderer;
import cc.zenbefen.export.tiles.LogoHiddenTile;
import cc.zenbefen.export.template.TemplatePickerDialog;
import cc.zenbefen.export.devicestatus.DeviceStatusAdapter;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.activity.BaseDashboardActivity;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.pickers.DevicePickerDialog;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.CreateDeviceAction;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.device.GetTokenAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.action.widget.devicetiles.UpdateDeviceTilesTemplateAction;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Timer;
import com.zenbefen.android.model.widget.displays.Video;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.model.widget.notifications.Twitter;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.model.widget.other.BluetoothSerial;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.ProjectUtils;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.WidgetAction;
import com.zenbefen.android.widget.dashboard.adapter.BaseWidgetAdapter;
import com.zenbefen.android.widget.dashboard.adapter.WidgetAdapterRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ProjectExportActivity extends BaseDashboardActivity implements TemplatePickerDialog.TemplateSelectionListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. REQ_PROVISIONING is
     * never started in this class, so a subclass flow must use this value for template assignment
     * and the no-device fallback to run.
     */
    private static final int REQ_PROVISIONING = 100;
    private static final int REQ_WIDGET_EDIT = 200;
    private static final int REQ_DEVICE_EDIT = 2000;

    /**
     * The drawer's menu panel opens from the end edge, and contentFrame is shifted left in step
     * with it by the listener in setupDrawer.
     */
    private DrawerLayout drawerLayout;
    private View menuLayout;
    private View contentFrame;

    protected ProgressBar progressBar;

    private View noDeviceLayout;
    private TextView noDevicePrompt;
    private StyledOffsetButton provisioningButton;

    /**
     * When true and the project has no connected device, onResumeFragments starts the add-device
     * flow once and then clears the flag. This class never sets it to true.
     */
    protected boolean defaultDevicePending = false;

    private ImageView devicesIcon;
    private TextView devicesBadge;

    private RecyclerView devicesList;
    private DeviceStatusAdapter devicesAdapter;

    /**
     * Drawer list callbacks. The footer starts the add-device flow with a device fetch, and a row
     * opens the device editor under REQ_DEVICE_EDIT.
     */
    private DeviceStatusAdapter.AdapterListener devicesAdapterCallback = new DeviceStatusAdapter.AdapterListener() {
        @Override
        public void onFooterClick() {
            // The snapshot comes first so that devices added by the flow can later be told apart
            // from existing ones by list position.
            captureDeviceCount();
            showDevicesMode(true);
        }

        @Override
        public void onDeviceClick(int deviceId) {
            // Clicks are ignored while no project is loaded or for ids the project does not
            // contain, so the editor is only opened for known devices.
            if (project == null || !project.containsDevice(deviceId)) {
                return;
            }

            Intent startIntent = DeviceEditActivity.createIntent(getBaseContext(),
                    projectId,
                    deviceId,
                    isWifiProject());
            startActivityForResult(startIntent, REQ_DEVICE_EDIT);
        }
    };

    /**
     * Installed as the dashboard's intercept listener only while the drawer is open. It returns
     * true for every event, so dashboard widgets get no touches, and lifting the finger closes the
     * drawer.
     */
    private View.OnTouchListener drawerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (drawerLayout.isDrawerOpen(menuLayout)) {
                    drawerLayout.closeDrawer(menuLayout);
                }
            }
            return true;
        }
    };

    /**
     * A value of -1 means no template is chosen. onTemplateSelected sets both ids, the
     * provisioning result clears both, and both survive recreation through the saved state.
     */
    private int tilesWidgetId = -1;
    private int tilesTemplateId = -1;
    // number of devices before adding new ones; later devices get assigned to the chosen tile template
    private int deviceCount = 0;

    private TextView connectErrorView;

    /**
     * The drawer panel is as wide as the screen minus the toolbar's height, which leaves a
     * dashboard strip visible beside it. For example, a 1080 px wide screen with a 168 px toolbar
     * gives a 912 px panel.
     */
    private void setupDevicesList() {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
        layoutParams.width = width - toolbar.getLayoutParams().height;

        devicesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        devicesAdapter = new DeviceStatusAdapter();
        devicesAdapter.setListener(devicesAdapterCallback);

        devicesList.setAdapter(devicesAdapter);
        // Once a list scroll settles, the drawer may intercept touches again, so a swipe can still
        // close it.
        devicesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    drawerLayout.requestDisallowInterceptTouchEvent(false);
                }
            }
        });
    }

    /**
     * Both branches request a fresh device list. The reply reaches refreshDevices through
     * onServerResponse.
     */
    private void toggleMenuDrawer() {
        if (drawerLayout.isDrawerOpen(menuLayout)) {
            drawerLayout.closeDrawer(menuLayout);
        } else {
            drawerLayout.openDrawer(menuLayout);
        }
        sendAction(new GetDevicesAction(projectId));
    }

    /**
     * The early returns cover four cases: no devices past the snapshot, no template chosen, a
     * widget that is not a device tiles widget, or a template id that no longer exists.
     */
    private void addDevicesToTemplate() {
        if (project == null || project.getDevices().size() <= deviceCount) {
            return;
        }

        if (tilesWidgetId == -1 || tilesTemplateId == -1) {
            return;
        }

        Widget widget = project.getWidget(tilesWidgetId);
        if (!(widget instanceof DeviceTiles)) {
            return;
        }

        DeviceTiles deviceTiles = (DeviceTiles) widget;
        TileTemplate template = deviceTiles.getTemplateById(tilesTemplateId);

        if (template == null) {
            return;
        }

        List<Device> devices = project.getDevices();
        // Ids are added to the list returned by the template, and then the whole template is sent.
        // The new devices must sit at the end of the project's list. For example, with deviceCount
        // 3 and five devices, indexes 3 and 4 are appended.
        ArrayList<Integer> tileDevices = template.getDeviceIds();
        for (int i = deviceCount; i < devices.size(); i++) {
            Device device = devices.get(i);
            tileDevices.add(device.getId());
        }

        sendAction(new UpdateDeviceTilesTemplateAction(projectId, tilesWidgetId, template));
        // Asks the server for the widget again after the template update, so the dashboard gets
        // the server's copy.
        sendAction(new GetWidgetAction(projectId, tilesWidgetId));
    }

    /**
     * The adapter and the badge use the list passed in, but the footer check reads
     * project.getDevices(). The project must therefore be set whenever the project is not Wi-Fi.
     */
    private void refreshDevices(List<Device> devices) {
        devicesAdapter.setDevices(devices);

        boolean showConfig = false;
        // The add-device footer appears only for non-Wi-Fi projects that have at least one device
        // without a connection. Wi-Fi projects never show it.
        if (!isWifiProject()) {
            for (Device device : project.getDevices()) {
                if (!ProjectUtils.hasDeviceConnection(device, false)) {
                    showConfig = true;
                    break;
                }
            }
        }
        devicesAdapter.setShowFooter(showConfig);

        updateOfflineBadge(devices);
    }

    /**
     * The badge is null until onCreateOptionsMenu has inflated it, so calls made before then do
     * nothing.
     */
    private void updateOfflineBadge(List<Device> devices) {
        if (devicesBadge != null) {
            int badgeValue = 0;
            for (Device device : devices) {
                // Only devices that count as connected are checked for OFFLINE, so unprovisioned
                // devices never raise the badge. For example, four devices with three connected,
                // two of them offline, give "2".
                if (ProjectUtils.hasDeviceConnection(device, isWifiProject())) {
                    if (device.getStatus() == Status.OFFLINE) {
                        badgeValue++;
                    }
                }
            }

            if (badgeValue == 0) {
                if (devicesBadge.getVisibility() == View.VISIBLE) {
                    // INVISIBLE rather than GONE keeps the badge's space in the toolbar layout, so
                    // the icon does not move.
                    devicesBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                devicesBadge.setText(String.valueOf(badgeValue));
                devicesBadge.setVisibility(View.VISIBLE);
                Drawable background = devicesBadge.getBackground();

                AppTheme appTheme = getAppTheme();
                if (appTheme != null && background instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) background;
                    int color = appTheme.getColorByTag("red");
                    // A return of -1 is treated as no colour, which leaves the badge background's
                    // fill unchanged. The stroke and text colour are still set.
                    if (color != -1) {
                        gradientDrawable.setColor(color);
                    }
                    gradientDrawable.setStroke((int) UiUtil.dpToPx(1, this), appTheme.getLightColor());
                    devicesBadge.setTextColor(appTheme.getLightColor());
                }
            }
        }
    }

    /**
     * While the drawer is closed it is asked not to intercept touches, so dashboard gestures are
     * not read as drawer swipes. The open and closed callbacks switch this flag back and forth.
     */
    private void setupDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.menu_shadow, GravityCompat.END);
        drawerLayout.requestDisallowInterceptTouchEvent(true);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Content moves left by the revealed share of the panel. For example, a 900 px
                // panel at offset 0.5 gives -450 px.
                contentFrame.setTranslationX((-1) * menuLayout.getWidth() * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                contentFrame.setTranslationX((-1) * menuLayout.getWidth());
                // All dashboard touches go to drawerTouchListener while the drawer is open. The
                // listener is removed again in onDrawerClosed.
                getDashboardLayout().setInterceptTouchListener(drawerTouchListener);
                drawerLayout.requestDisallowInterceptTouchEvent(false);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                contentFrame.setTranslationX(0);
                getDashboardLayout().setInterceptTouchListener(null);
                drawerLayout.requestDisallowInterceptTouchEvent(true);
            }
            @Override
            public void onDrawerStateChanged(int newState) { }
        });
    }

    /**
     * Stores the picked id as the selector's string value, redraws the selector's panes and
     * reports the choice to the server. Ids for widgets that are not selectors are ignored.
     */
    @Override
    public void onDevicePicked(int widgetId, int deviceId) {
        Widget widget = project.getWidget(widgetId);
        if (widget instanceof DeviceSelector) {
            ((DeviceSelector) widget).setValue(String.valueOf(deviceId));
            getDashboardLayout().refreshPanes(widgetId);

            sendAction(new DeviceSelectorUpdateAction(projectId, widgetId, deviceId));
        }
    }

    /////////////// Menu selection
    @Override
    public void onMenuSelected(int widgetId, int index, String label) {
        // Called with a zero-based index, but the widget value is stored one-based. For example,
        // index 0 is stored as "1".
        Widget widget = project.getWidget(widgetId);
        if (widget instanceof Menu) {
            Menu menu = (Menu) widget;
            if (index <= menu.getLabels().length) {
                menu.setValue(String.valueOf(index + 1));
                getDashboardLayout().refreshPanes(menu.getId());
                // The value is written out only when the menu has a UI pin. Otherwise the choice
                // stays local to the dashboard.
                if (menu.getUiPin() != null) {
                    sendAction(new WriteValueAction(menu, projectId));
                }
            }
        }
    }

    @Override
    protected void onWidgetAction(int widgetId, Object action) {
        // The base class handles every action first. This class only adds the template picker for
        // the add-device action on a device tiles widget.
        super.onWidgetAction(widgetId, action);

        if (!(action instanceof WidgetAction)) {
            return;
        }

        WidgetAction widgetAction = (WidgetAction) action;
        Widget widget = project.getWidget(widgetId);
        if (!(widget instanceof DeviceTiles) ||
                widgetAction.getActionId() != R.id.action_add_device) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("templates");
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Any earlier "templates" dialog is removed in the same transaction, so only one picker is
        // ever on screen.
        if (prev != null) {
            ft.remove(prev);
        }

        TemplatePickerDialog.newInstance(project.getId(), widgetId)
                .show(ft, "templates");
    }

    @Override
    protected void prepareIntent(Intent intent) {
        // Every intent that goes through prepareIntent is marked as supporting both delete and
        // edit.
        intent.putExtra("support_delete", true);
        intent.putExtra("support_edit", true);
    }

    protected abstract void restoreState(Bundle savedInstanceState);

    protected abstract void openDeviceEditor(Device device);

    /**
     * The project must not be null, because its device list is read right away. The project is
     * marked inactive, and then the dashboard or the no-device screen is chosen by whether any
     * device is connected.
     */
    @Override
    public void setProject(Project project) {
        super.setProject(project);

        setProjectActive(false);

        refreshDevices(project.getDevices());

        if (ProjectUtils.hasAnyDeviceConnection(project, isWifiProject())) {
            showDevices();
        } else {
            showNoDevices();
        }
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        // Replies tagged with another project id are dropped. Replies with NO_PROJECT pass, so
        // profile-wide responses still reach the handlers below.
        if (response.getProjectId() != ServerResponse.NO_PROJECT && projectId != response.getProjectId()) {
            return;
        }

        if (response instanceof LoadProfileResponse) {
            LoadProfileResponse profileResponse = (LoadProfileResponse) response;
            handleProfileLoaded(profileResponse);
        } else if (response instanceof GetDevicesResponse) {
            GetDevicesResponse devicesResponse = (GetDevicesResponse) response;
            ArrayList<Device> actualDevices = devicesResponse.getDevices();
            // A device reply without a list leaves the drawer showing its last list.
            if (actualDevices != null) {
                refreshDevices(actualDevices);
            }
        }
    }

    /**
     * Only a successful profile load reloads the project. A failed one changes nothing on screen,
     * and subclasses may override this.
     */
    protected void handleProfileLoaded(LoadProfileResponse profileResponse) {
        if (profileResponse.isSuccess()) {
            refreshProject();

        }
    }

    /**
     * The cases match the types returned by getWidgetTypes. Any other type leaves editIntent null,
     * so no editor starts. Results return under REQ_WIDGET_EDIT.
     */
    @Override
    protected void onWidgetClicked(Widget widget) {
        Intent editIntent = null;
        switch (widget.getType()) {
            case TIMER:
                editIntent = TimerEditActivity.getStartIntent(getBaseContext(), projectId, (Timer) widget);
                break;
            case TWITTER:
                editIntent = TwitterEditActivity.createIntent(getBaseContext(), projectId, (Twitter) widget);
                break;
            case EMAIL:
                editIntent = MailEditActivity.getStartIntent(getBaseContext(), projectId, (Mail) widget);
                break;
            case VIDEO:
                editIntent = VideoEditActivity.createIntent(getBaseContext(), projectId, (Video) widget);
                break;
            case BLUETOOTH:
                editIntent = BluetoothEditActivity.createIntent(getBaseContext(), projectId, (Bluetooth) widget);
                break;
            case BLUETOOTH_SERIAL:
                editIntent = BluetoothSerialEditActivity.getStartIntent(getBaseContext(), projectId, (BluetoothSerial) widget);
                break;
            case RTC:
                editIntent = RTCEditActivity.getStartIntent(getBaseContext(), projectId, (RTC) widget);
                break;
        }

        if (editIntent != null) {
            startActivityForResult(editIntent, REQ_WIDGET_EDIT);
        }
    }

    @Override
    protected void showDeviceSelector(DeviceSelector selector) {
        // There are three outcomes. With no connected device, the add-device flow starts as in
        // onAddDeviceClick. With several, a picker opens with the current value preselected, and a
        // non-numeric value becomes 0. With exactly one, nothing happens.
        ArrayList<Integer> ids = ProjectUtils.getConnectedDeviceIds(project, isWifiProject());
        if (ids.isEmpty()) {
            captureDeviceCount();
            if (isWifiProject()) {
                openDeviceEditor(project.getDefaultDevice());
            } else {
                showDevicesMode(false);
            }
        } else if (ids.size() != 1) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment prev = fragmentManager.findFragmentByTag("devices");
            FragmentTransaction ft = fragmentManager.beginTransaction();

            if (prev != null) {
                ft.remove(prev);
            }

            DevicePickerDialog.newInstance(project, ids, selector.getId(),
                    NumberParser.parseIntOrDefault(selector.getValue(), 0))
                    .show(ft, "devices");
        }
    }

    @Override
    public void setDashboardLayout(DashboardLayout dashboardLayout) {
        super.setDashboardLayout(dashboardLayout);

        // The Wi-Fi flag is read once, when onCreate calls this method before restoreState.
        // Subclasses must therefore answer isWifiProject without restored state, and the selector
        // renderer keeps the value for the layout's lifetime.
        final boolean wifiProject = isWifiProject();
        dashboardLayout.setHandlerRegistry(new WidgetAdapterRegistry() {
            @Override
            protected boolean hasCustomAdapter(WidgetType widgetType) {
                // This list must match the cases in createCustomAdapter. A type that returned true
                // here with no case there would get a null adapter.
                switch (widgetType) {
                    case DEVICE_TILES:
                    case DEVICE_SELECTOR:
                    case LCD:
                        return true;
                }
                return false;
            }

            @Override
            protected BaseWidgetAdapter createCustomAdapter(WidgetType widgetType) {
                switch (widgetType) {
                    case DEVICE_TILES:
                        return new DeviceAddTile();
                    case DEVICE_SELECTOR:
                        return new DeviceSelectorRenderer(wifiProject);
                    case LCD:
                        return new LogoHiddenTile();
                }
                return null;
            }
        });
    }

    protected abstract void showDevicesMode(boolean sendGetDevices);

    /**
     * The method reads contentFrame, menuLayout, devicesAdapter and the no-device views, so it
     * must not run before onCreate has bound them and created the adapter.
     */
    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = getAppTheme();

        // The toolbar menu icon is tinted with the colour of the theme header's text style.
        setMenuIconColor(appTheme.parseColor(appTheme.getTextStyle(appTheme.header.getTextStyle()).getColor()));
        UiUtil.setToolbarTitle(toolbar, toolbar.getTitle(), false, getAppTheme());

        ProjectStyle projectStyle = appTheme.projectStyle;
        contentFrame.setBackgroundColor(appTheme.parseColor(projectStyle.getBackgroundColor()));
        // mutate() gives this progress bar its own drawable state, so the colour filter does not
        // reach other views that share the same drawable.
        progressBar.getIndeterminateDrawable().mutate()
                .setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        getCoordinatorLayout().setBackgroundColor(appTheme.parseColor(projectStyle.getBackgroundColor()));

        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTextStyle(connectErrorView, appTheme, appTheme.getTextStyle(projectStyle.getErrorTextStyle()));

        View topBar = menuLayout.findViewById(R.id.menu_topbar);
        topBar.setBackgroundColor(appTheme.getPrimaryColor());

        ExportStyle exportStyle = appTheme.export;
        ExportStyle.ProjectMenuStyle menuStyle = exportStyle.getProjectMenuStyle();

        // A single colour, taken from the theme's project-menu style, fills both the drawer panel
        // and the no-device layout.
        int menuBkColor = appTheme.parseColor(menuStyle.getBackgroundColor());
        menuLayout.setBackgroundColor(menuBkColor);
        devicesAdapter.setTheme(appTheme);

        noDeviceLayout.setBackgroundColor(menuBkColor);
        themeManager.applyTextStyle(noDevicePrompt, appTheme,
                appTheme.getTextStyle(menuStyle.getDeviceAddTextStyle()));

        UiUtil.styleOffsetButton(provisioningButton, appTheme,
                appTheme.widgetSettings.button.primaryButton);
    }

    @Override
    public void onTemplateSelected(int widgetId, int templateId) {
        // The template ids are stored before any checks below, so they stay set even when the
        // method returns early.
        tilesWidgetId = widgetId;
        tilesTemplateId = templateId;

        captureDeviceCount();

        if (isWifiProject()) {
            Widget widget = project.getWidget(widgetId);
            if (!(widget instanceof DeviceTiles)) {
                return;
            }

            DeviceTiles deviceTiles = (DeviceTiles) widget;
            TileTemplate template = deviceTiles.getTemplateById(templateId);
            if (template == null) {
                return;
            }

            // A Wi-Fi project creates the device locally, using the project's next id and the
            // template's name. It sends the create and token requests and then opens the editor
            // for the new device. A non-Wi-Fi project opens the devices mode with a fetch instead.
            Device device = new Device();
            device.setId(project.getNextDeviceId());
            device.setName(template.getName());

            project.addDevice(device);
            sendAction(new CreateDeviceAction(projectId, device));
            sendAction(new GetTokenAction(projectId, device.getId()));

            openDeviceEditor(device);
        } else {
            showDevicesMode(true);
        }
    }

    @Override
    protected void onProjectLoaded(Project project) {
        // Only the drawer list is refreshed here. The choice of screen is made in setProject.
        refreshDevices(project.getDevices());
    }

    @Override
    public void onConnectionChanged(boolean isOnline) {
        super.onConnectionChanged(isOnline);

        // Going offline shows the spinner state, which hides the dashboard and locks the drawer
        // until the connection returns.
        if (isOnline) {
            showDevices();
        } else {
            showContent();
        }
    }

    protected void showLogoutConfirm() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("confirm_logout_dialog");
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // An earlier dialog with the same tag is removed in the same transaction, so logout is
        // confirmed through a single dialog.
        if (prev != null) {
            ft.remove(prev);
        }

        ConfirmDialogFragment.newLogoutDialog((ZenbefenBaseApp) getApplication())
                .show(ft, "confirm_logout_dialog");

    }

    /**
     * Activation changes are ignored on the export screen.
     */
    @Override
    protected void onProjectActivated(Project project) {
    }
    @Override
    protected void onProjectDeactivated(Project project) {
    }

    protected abstract boolean isWifiProject();

    protected abstract void retryConnection();

    /**
     * Handles the button on the no-device and scan prompt screens. Wi-Fi projects open the editor
     * for the default device, and other projects open the devices mode without a device fetch.
     */
    protected void onAddDeviceClick() {
        if (project == null) {
            return;
        }

        captureDeviceCount();

        if (isWifiProject()) {
            openDeviceEditor(project.getDefaultDevice());
        } else {
            showDevicesMode(false);
        }
    }

    @Override
    protected void refreshProject() {
        super.refreshProject();
        // If the project is still null after the base reload, the scan prompt is shown instead of
        // an empty dashboard.
        if (project == null) {
            showScanPrompt();
        }
    }

    @Override
    protected List<WidgetType> getWidgetTypes() {
        // This list must stay in step with the switch in onWidgetClicked, which has an editor for
        // each of these seven types.
        return Arrays.asList(
                WidgetType.TIMER,
                WidgetType.TWITTER,
                WidgetType.EMAIL,
                WidgetType.VIDEO,
                WidgetType.BLUETOOTH,
                WidgetType.BLUETOOTH_SERIAL,
                WidgetType.RTC
        );
    }

    @Override
    protected boolean isEditMode() {
        return false;
    }

    /**
     * With no project loaded, the previous snapshot is kept unchanged.
     */
    protected void captureDeviceCount() {
        if (project != null) {
            deviceCount = project.getDevices().size();
        }
    }

    /**
     * Shows the connection error screen. The spinner, the dashboard and the no-device layout are
     * hidden and the drawer is locked closed. The click listener is replaced on each call, and a
     * tap on the error text calls retryConnection.
     */
    protected void showConnectError() {
        progressBar.setVisibility(View.GONE);
        noDeviceLayout.setVisibility(View.GONE);
        getCoordinatorLayout().setVisibility(View.GONE);
        connectErrorView.setText(R.string.error_connection_problem);
        connectErrorView.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        connectErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnection();
            }
        });
    }

    protected boolean isConnectErrorShown() {
        return connectErrorView.getVisibility() == View.VISIBLE;
    }

    /**
     * This is the spinner state, so only the progress bar stays visible.
     */
    protected void showContent() {
        progressBar.setVisibility(View.VISIBLE);

        getCoordinatorLayout().setVisibility(View.GONE);
        noDeviceLayout.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The toolbar item's visibility depends on the dashboard's visibility, so each screen
        // switch rebuilds the menu through onPrepareOptionsMenu.
        invalidateOptionsMenu();
    }

    /**
     * This is the only screen state that unlocks the drawer.
     */
    protected void showDevices() {
        progressBar.setVisibility(View.GONE);

        getCoordinatorLayout().setVisibility(View.VISIBLE);
        noDeviceLayout.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        invalidateOptionsMenu();
    }

    /**
     * Shares its layout and button handler with showScanPrompt. Only the texts differ, and here
     * they are chosen by whether the project is Wi-Fi.
     */
    protected void showNoDevices() {
        noDeviceLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.GONE);
        getCoordinatorLayout().setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (isWifiProject()) {
            noDevicePrompt.setText(R.string.inform_project_wifi_no_devices);
            provisioningButton.setText(R.string.action_configure_device);
        } else {
            noDevicePrompt.setText(R.string.inform_project_qr_no_devices);
            provisioningButton.setText(R.string.action_add_new_device);
        }
        invalidateOptionsMenu();
    }

    /**
     * Shown when refreshProject leaves the project null. The same provisioning button is
     * relabelled, but it still calls onAddDeviceClick.
     */
    protected void showScanPrompt() {
        noDeviceLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        connectErrorView.setVisibility(View.GONE);
        getCoordinatorLayout().setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        noDevicePrompt.setText(R.string.prompt_scan_project);
        provisioningButton.setText(R.string.action_scan_project);

        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful provisioning result reloads the project, shows the dashboard, requests the
        // device list and appends the new devices to the chosen template. A cancelled one falls
        // back to the no-device screen only when no device is connected.
        if (requestCode == REQ_PROVISIONING) {
            if (resultCode == Activity.RESULT_OK) {
                refreshProject();
                showDevices();
                sendAction(new GetDevicesAction(projectId));
                addDevicesToTemplate();
            } else {
                if (project != null && !ProjectUtils.hasAnyDeviceConnection(project, isWifiProject())) {
                    showNoDevices();
                }
            }
            // The template choice is cleared after every provisioning result, so a later flow does
            // not reuse a stale template.
            tilesWidgetId = -1;
            tilesTemplateId = -1;
        } else if (requestCode == REQ_WIDGET_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing or negative "id" extra is ignored. A valid id redraws that widget
                    // and sends the widget to the server, and the project must be loaded for that
                    // lookup.
                    int id = data.getIntExtra("id", -1);
                    if (id >= 0) {
                        getDashboardLayout().refreshPanes(id);
                        Widget widget = project.getWidget(id);
                        if (widget != null) {
                            sendAction(new UpdateWidgetAction(projectId, widget));
                        }
                    }
                }
            }
        } else if (requestCode == REQ_DEVICE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                devicesAdapter.notifyDataSetChanged();
            } else if (resultCode == 2) {
                if (data != null) {
                    int deviceId = data.getIntExtra("deviceId", -1);
                    if (project != null && project.containsDevice(deviceId)) {
                        Device device = project.getDevice(deviceId);
                        captureDeviceCount();
                        openDeviceEditor(device);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_export_project);

        // Views must be bound before setupDrawer and setupDevicesList run, because both read these
        // fields.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuLayout = findViewById(R.id.menu_layout);
        contentFrame = findViewById(R.id.content_frame);

        setDashboardLayout((DashboardLayout) findViewById(R.id.layout_dashboard));
        setCoordinatorLayout((CoordinatorLayout) findViewById(R.id.layout_coordinator));

        noDeviceLayout = findViewById(R.id.layout_no_device);
        noDevicePrompt = (TextView) findViewById(R.id.prompt_no_device);
        provisioningButton = (StyledOffsetButton) findViewById(R.id.action_provisioning);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        connectErrorView = (TextView) findViewById(R.id.prompt_connect_error);

        provisioningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddDeviceClick();
            }
        });

        devicesList = (RecyclerView) findViewById(R.id.devices);

        if (savedInstanceState != null) {
            // These keys match onSaveInstanceState, and the device-count snapshot is stored under
            // "device_ids". Restoring them before restoreState lets subclasses see the template
            // choice.
            tilesWidgetId = savedInstanceState.getInt("tiles_widget_id");
            tilesTemplateId = savedInstanceState.getInt("tiles_template_id");
            deviceCount = savedInstanceState.getInt("device_ids");
        }

        setupDrawer();
        setupDevicesList();

        restoreState(savedInstanceState);

        // This must follow setupDevicesList, which creates the adapter.
        devicesAdapter.setShowAll(isWifiProject());
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The toolbar item gets a custom action view holding the icon, a label and the badge. The
        // icon starts GONE and is shown by onPrepareOptionsMenu once the item is visible.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.export_project, menu);

        MenuItem open = menu.findItem(R.id.action_open_menu);
        if (devicesIcon != null) {
            devicesIcon.setColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);
        }

        View layout = getLayoutInflater().inflate(R.layout.l_action_devices,
                toolbar, false);

        devicesIcon = (ImageView) layout.findViewById(R.id.action_devices);
        devicesIcon.setVisibility(View.GONE);

        devicesIcon.setScaleType(ImageView.ScaleType.CENTER);
        devicesIcon.setImageResource(R.drawable.ic_action_menu);
        // The placeholder shape is tinted in the header's text colour, so its word takes the header's own colour.
        ((TextView) layout.findViewById(R.id.label_devices)).setTextColor(getAppTheme().getPrimaryColor());
        devicesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenuDrawer();
            }
        });

        devicesBadge = (TextView) layout.findViewById(R.id.badge_devices);
        // Fills the badge at once when a project is already loaded, since server replies may have
        // arrived before the badge existed.
        if (project != null) {
            updateOfflineBadge(project.getDevices());
        }

        open.setActionView(layout);
        // Expanding the action view shows the custom layout in place of a plain menu item.
        open.expandActionView();

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapter after the base teardown so that the drawer list releases its device
        // data.
        devicesAdapter.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The open-menu item toggles the drawer, and every other item goes to the base class,
        // which decides whether it was handled.
        switch (item.getItemId()) {
            case R.id.action_open_menu:
                toggleMenuDrawer();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem open = menu.findItem(R.id.action_open_menu);
        if (devicesIcon != null) {
            devicesIcon.setColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (open != null) {
            // The item is shown only while a project is loaded and the dashboard is visible. The
            // icon is only ever switched to visible here, and hiding the item hides its action
            // view with it.
            open.setVisible(project != null && getCoordinatorLayout().getVisibility() == View.VISIBLE);
            if (open.isVisible()) {
                devicesIcon.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // With no connected device, the pending flag runs the add-device flow once. With connected
        // devices, each resume requests a fresh device list for the drawer.
        if (project != null) {
            if (!ProjectUtils.hasAnyDeviceConnection(project, isWifiProject())) {
                if (defaultDevicePending) {
                    captureDeviceCount();

                    if (isWifiProject()) {
                        openDeviceEditor(project.getDefaultDevice());
                    } else {
                        showDevicesMode(false);
                    }
                    defaultDevicePending = false;
                }
            } else {
                sendAction(new GetDevicesAction(projectId));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the template choice and the count snapshot, so that a provisioning result arriving
        // after recreation can still assign the new devices.
        outState.putInt("tiles_widget_id", tilesWidgetId);
        outState.putInt("tiles_template_id", tilesTemplateId);
        outState.putInt("device_ids", deviceCount);
    }

}
