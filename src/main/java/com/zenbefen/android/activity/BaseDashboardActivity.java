/*
 * Base activity for dashboard screens: it keeps the current project, wires a DashboardLayout to
 * click, action and confirm callbacks, and turns server responses into project reloads, pane
 * refreshes and snackbar errors. User input goes from the layout's listeners into dialogs or child
 * activities. Their results come back through the picker and confirm callbacks or
 * onActivityResult, are written into the widget model, refreshed on screen and sent with
 * sendAction. A HandlerManager built in onPostCreate passes lifecycle events to per-widget
 * handlers, which reach the activity through dashboardCallbacks. Subclasses must supply the
 * layouts through setDashboardLayout and setCoordinatorLayout; the error path reads
 * coordinatorLayout's visibility directly.
 */
package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.R;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.dialog.TitledConfirmDialogFragment;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.communication.helpers.WidgetHelper;
import com.zenbefen.android.communication.helpers.widgets.devicemanagement.DeviceTilesSync;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.GetWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.protocol.response.GetDevicesResponse;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetWidgetResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectActivatedResponse;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.interfaces.DeviceSelector;
import com.zenbefen.android.model.widget.interfaces.Menu;
import com.zenbefen.android.model.widget.interfaces.devicetiles.DeviceTiles;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.pickers.DevicePickerDialog;
import com.zenbefen.android.pickers.MenuPickerDialog;
import com.zenbefen.android.pickers.SortDialog;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.WidgetAction;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener for the device, sort, menu and confirm dialogs shown below. Their choices
 * arrive in onDevicePicked, onSortSelected, onMenuSelected, onPositive and onNegative.
 */
public abstract class BaseDashboardActivity extends BaseActivity
        implements DevicePickerDialog.DevicePickListener,
                   SortDialog.SortSelectListener,
                   MenuPickerDialog.MenuSelectListener,
                   ConfirmDialogFragment.PositiveListener, ConfirmDialogFragment.NegativeListener {

    /**
     * Stays -1 until setProject runs. onServerResponse compares it with each response's project
     * id, and it is the project id put into every action built here.
     */
    protected int projectId = -1;
    protected Project project;

    private DashboardLayout dashboardLayout;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Stays null until onPostCreate creates it; setProject and setProjectActive check for null so
     * they can run earlier.
     */
    private WidgetHelper.HandlerManager communicationManager;

    //-------------------pending actions stuff

    private SparseArray<List<ServerAction>> pendingActions = new SparseArray<>();

    /**
     * Registered in setDashboardLayout for TIME_INPUT, MENU, DEVICE_SELECTOR and every type from
     * getWidgetTypes. Only those three types are handled here; every other type goes to
     * onWidgetClicked.
     */
    private final DashboardLayout.WidgetSelectListener widgetClickListener = new DashboardLayout.WidgetSelectListener() {
        @Override
        public void onWidgetSelected(Widget widget) {

            // Clicks that arrive before a project is loaded, or after onDestroy clears it, are
            // ignored.
            if (project == null) {
                return;
            }

            WidgetType widgetType = widget.getType();
            switch (widgetType) {
                case TIME_INPUT: {
                    // The time editor opens only for an active project. Request code 1001 has no
                    // branch in onActivityResult here.
                    if (project.isActive()) {
                        Intent intent = new Intent(getBaseContext(), TimeInputSetTimeActivity.class);
                        intent.putExtra("projectId", projectId);
                        intent.putExtra("widgetId", widget.getId());
                        startActivityForResult(intent, 1001);
                    }
                }
                break;
                case DEVICE_SELECTOR: {
                    if (project.isActive()) {
                        // With zero or one device there is nothing to choose, so the picker is not
                        // shown.
                        if (project.getDevices().size() > 1) {
                            showDeviceSelector((DeviceSelector) widget);
                        }
                    }
                }
                break;
                case MENU: {
                    if (project.isActive()) {
                        Menu menu = (Menu) widget;
                        String[] labels = menu.getLabels();
                        // A menu with no labels or a single label offers no choice, so no dialog
                        // opens.
                        if (labels == null || labels.length < 2) {
                            return;
                        }

                        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();

                        String tag = "menu";
                        // Any dialog already showing under the same tag is removed in the same
                        // transaction that shows the new one, so a second tap replaces it instead
                        // of stacking a copy.
                        android.support.v4.app.Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
                        android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                        if (fragmentByTag != null) {
                            ft.remove(fragmentByTag);
                        }

                        MenuPickerDialog menuDialog = MenuPickerDialog.newInstance(menu);
                        menuDialog.show(ft, tag);
                    }
                }
                break;
                // Reached by the extra types from getWidgetTypes that are not one of the three
                // cases above.
                default: {
                    BaseDashboardActivity.this.onWidgetClicked(widget);
                }
            }

        }
    };

    /**
     * Host handed to the HandlerManager. Each getter returns the live field, so handlers see the
     * project and layouts as they are at call time, including after setProject swaps the project.
     */
    private final WidgetHelper.WidgetHandler.HandlerHost dashboardCallbacks = new WidgetHelper.WidgetHandler.HandlerHost() {
        @Override
        public Activity getActivity() {
            return BaseDashboardActivity.this;
        }

        @Override
        public void sendAction(ServerAction action) {
            BaseDashboardActivity.this.sendAction(action);
        }

        @Override
        public DashboardLayout getDashboardLayout() {
            return dashboardLayout;
        }

        @Override
        public CoordinatorLayout getCoordinatorLayout() {
            return coordinatorLayout;
        }

        @Override
        public Project getProject() {
            return project;
        }
    };

    /**
     * Receives every clicked widget whose type was registered through getWidgetTypes and is not
     * TIME_INPUT, MENU or DEVICE_SELECTOR.
     */
    abstract protected void onWidgetClicked(Widget widget);

    public void setCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    /**
     * Passed as the second argument of dashboardLayout.setEditMode when the project becomes
     * active.
     */
    protected abstract boolean isEditMode();

    /**
     * Hook applied to each tile intent just before it is launched with request code 1004.
     */
    protected void prepareIntent(Intent intent) {
        //do nothing
    }

    /**
     * Routes objects the layout reports through onAction. A WidgetAction carries a menu item id
     * for a super graph or device tiles widget; a Tile is a tap on a single tile.
     */
    protected void onWidgetAction(int widgetId, Object object) {
        if (project == null) {
            return;
        }

        if (object instanceof WidgetAction) {
            int actionId = ((WidgetAction) object).getActionId();
            Widget widget = project.getWidget(widgetId);

            if (widget instanceof SuperGraph) {
                // The "more" screen uses request 1003 and fullscreen uses 1002. On return, both
                // only refresh the pane whose widget_id comes back.
                if (actionId == R.id.action_more) {
                    Intent intent = SuperGraphActionsActivity.createIntent(getBaseContext(), project, widget);
                    startActivityForResult(intent, 1003);
                } else if (actionId == R.id.action_fullscreen) {
                    Intent intent = SuperGraphFullscreenActivity.createIntent(getBaseContext(), project, widget);
                    startActivityForResult(intent, 1002);
                }
            } else if (widget instanceof DeviceTiles) {
                DeviceTiles deviceTiles = (DeviceTiles) widget;
                if (actionId == R.id.action_sort) {
                    android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();

                    String tag = "sort";
                    android.support.v4.app.Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
                    android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (fragmentByTag != null) {
                        ft.remove(fragmentByTag);
                    }

                    SortDialog sortDialog = SortDialog.newInstance(deviceTiles);
                    sortDialog.show(ft, tag);
                }
            }
        } else if (object instanceof Tile) {
            Tile tile = (Tile) object;

            DeviceTiles deviceTiles = (DeviceTiles) project.getWidget(widgetId);
            int requestCode;
            Intent intent;
            // When the tiles widget cannot be found, the tile screen is opened with no online
            // check.
            if (deviceTiles == null) {
                requestCode = 1004;
                intent = DeviceTilesTileActivity.createIntent(this, projectId, widgetId, tile.getDeviceId());
                prepareIntent(intent);
                startActivityForResult(intent, requestCode);
            } else {
                TileTemplate tileTemplate = deviceTiles.getTemplateById(tile.getTemplateId());
                // The tap is gated only when the tile's template sets disableWhenOffline and the
                // project knows the device. For example, with such a template and a device whose
                // status is OFFLINE, nothing happens. A missing template or an unknown device
                // opens the screen as usual.
                if (tileTemplate != null && tileTemplate.isDisableWhenOffline() && project.containsDevice(tile.getDeviceId())) {
                    if (project.getDevice(tile.getDeviceId()).getStatus() == Status.ONLINE) {
                        requestCode = 1004;
                        intent = DeviceTilesTileActivity.createIntent(this, projectId, widgetId, tile.getDeviceId());
                        prepareIntent(intent);
                        startActivityForResult(intent, requestCode);
                    }
                } else {
                    requestCode = 1004;
                    intent = DeviceTilesTileActivity.createIntent(this, projectId, widgetId, tile.getDeviceId());
                    prepareIntent(intent);
                    startActivityForResult(intent, requestCode);
                }
            }
        }
    }

    protected void showDeviceSelector(DeviceSelector deviceSelector) {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();

        String tag = "devices";
        android.support.v4.app.Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
        android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragmentByTag != null) {
            ft.remove(fragmentByTag);
        }

        // The selector keeps its device id as a string. A value that does not parse falls back to
        // 0, which is passed as the preselected device.
        int selectedDeviceId = NumberParser.parseIntOrDefault(
                deviceSelector.getValue(),
                0
        );

        DevicePickerDialog devicesDialog = DevicePickerDialog.newInstance(
                project,
                deviceSelector.getId(),
                selectedDeviceId
        );
        devicesDialog.show(ft, tag);
    }

    @Override
    protected void configureReceiverFilter(IntentFilter filter) {
        // Registers the broadcast that onNotificationReceived listens for.
        filter.addAction("com.zenbefen.android.UPDATE_WIDGETS");
    }

    @Override
    protected void onNotificationReceived(Intent intent) {
        if ("com.zenbefen.android.UPDATE_WIDGETS".equals(intent.getAction())) {
            // The broadcast names one WidgetType. Without that extra, or before a layout is set,
            // the broadcast is ignored.
            WidgetType widgetType = (WidgetType) intent.getSerializableExtra("widgetType");
            if (widgetType != null && dashboardLayout != null) {
                dashboardLayout.refreshWidgetsOfType(widgetType);
            }
        }
    }

    /**
     * Marks the project active locally and applies all helpers before anything is sent. Passing
     * false updates local state and the UI without sending ActivateAction.
     */
    protected void setProjectActive(boolean sendAction) {
        if (project != null) {
            project.setActive(true);
            HelperRegistry.getInstance().applyAll(this, project);
            if (sendAction) {
                sendAction(new ActivateAction(projectId));
            }
            // Clearing the set lets a DEVICE_NOT_IN_NETWORK error show once again after each
            // activation.
            reportedErrorCodes.clear();
            if (communicationManager != null) {
                communicationManager.setAllActive(true);
            }
            if (dashboardLayout != null) {
                // Leaves edit mode before the redraw, so widgets refresh in run mode.
                dashboardLayout.setEditMode(false, isEditMode());
                dashboardLayout.refreshAllWidgets();
            }

            // The keep-screen-on flag is only ever added in this class, here and in setProject;
            // nothing here clears it.
            if (project.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Remembered so that a message already on screen is not shown again.
     */
    private Snackbar snackbar;
    private String lastSnackbarMessage;

    protected void showSnackbar(String text, int length) {
        // A new snackbar is made only when none exists, the last one is gone, or the text differs.
        // For example, the same error arriving twice while the first is still visible is dropped.
        if (snackbar == null || !snackbar.isShown() || !text.equals(lastSnackbarMessage)) {
            lastSnackbarMessage = text;

            snackbar = Snackbar.make(coordinatorLayout, text, length);
            UiUtil.styleSnackbar(snackbar);
            snackbar.show();
        }
    }

    abstract protected void onProjectActivated(Project project);

    abstract protected void onProjectDeactivated(Project project);

    /**
     * Suppresses the connect progress until a project has been loaded.
     */
    @Override
    protected void showConnectProgress() {
        if (project != null) {
            super.showConnectProgress();
        }
    }

    protected void updateDashboardProject(Project project) {
        if (dashboardLayout != null) {
            dashboardLayout.setProject(project);
        }
    }

    /**
     * Reloads the project by id from the application object. If it is missing or is the same
     * instance already held, the widgets are only redrawn. A different instance is installed with
     * setProject.
     */
    protected void refreshProject() {
        int projectId = this.projectId;

        ZenbefenBaseApp zenbefenBaseApp = (ZenbefenBaseApp) getApplication();
        Project project = zenbefenBaseApp.getProject(projectId);
        if (project == null || (this.project != null && this.project == project)) {
            if (dashboardLayout != null) {
                dashboardLayout.refreshAllWidgets();
            }
        } else {
            // The tab is read before setProject hands the layout the new project; it is restored
            // afterwards so the user stays on the same tab.
            int tabId = dashboardLayout.getTabId();

            setProject(project);
            this.project = project;
            if (dashboardLayout != null) {
                dashboardLayout.setCurrentTab(tabId, false);
            }
        }

        // When no project could be loaded, the menu is not rebuilt and onProjectLoaded is not
        // called.
        if (this.project != null) {
            invalidateOptionsMenu();

            onProjectLoaded(this.project);
        }
    }

    protected abstract void onProjectLoaded(Project project);

    //------------END

    @Override
    protected boolean usesAppState() {
        return true;
    }

    /**
     * Error codes already shown since the last activation. Only DEVICE_NOT_IN_NETWORK is ever
     * added, so only that code is limited to one snackbar.
     */
    private final Set<Short> reportedErrorCodes = new HashSet<>();

    @Override
    public void onServerResponse(final ServerResponse response) {
        // The base class handles the response first; everything below is dashboard specific.
        super.onServerResponse(response);

        // Responses tagged with another project are dropped entirely, error snackbars included;
        // responses with NO_PROJECT pass through. For example, with projectId 5, a response for
        // project 7 returns here.
        if (response.getProjectId() != ServerResponse.NO_PROJECT && projectId != response.getProjectId()) {
            return;
        }

        // A successful profile load replaces the held project with the application's copy, then
        // notifies the subclass and reapplies the theme.
        if (response instanceof LoadProfileResponse) {
            if (response.isSuccess()) {
                ZenbefenBaseApp zenbefenBaseApp = (ZenbefenBaseApp) getApplication();
                project = zenbefenBaseApp.getProject(projectId);
                if (project != null) {
                    setProject(project);

                    onProjectLoaded(project);
                    applyTheme();
                }
            }
        } else if (response instanceof SyncValueResponse) {
            // Value syncs redraw only panes of a widget this project has, and only while the
            // project is active.
            if (project != null && project.isActive()) {
                SyncValueResponse syncResponse = (SyncValueResponse) response;
                Widget widget = project.getWidget(syncResponse.getWidgetId());
                if (widget != null && dashboardLayout != null) {
                    dashboardLayout.refreshPanes(syncResponse.getWidgetId());
                }
            }
        } else if (response instanceof GetWidgetResponse) {
            // Unlike the profile branch, this reload runs whether or not the response reports
            // success.
            ZenbefenBaseApp zenbefenBaseApp = (ZenbefenBaseApp) getApplication();
            project = zenbefenBaseApp.getProject(projectId);
            if (project != null) {
                setProject(project);

                onProjectLoaded(project);
                applyTheme();
            }
        } else if (response instanceof SetWidgetPropertyResponse) {
            SetWidgetPropertyResponse propertyResponse = (SetWidgetPropertyResponse) response;
            if (dashboardLayout != null && project != null && project.isActive()) {
                dashboardLayout.refreshPanes(propertyResponse.widgetId);
            }
        } else if (response instanceof GetGraphDataResponse) {
            if (project != null && project.isActive()) {
                GetGraphDataResponse graphDataResponse = (GetGraphDataResponse) response;
                HelperRegistry helperRegistry = HelperRegistry.getInstance();
                // The helper is picked by the widget type carried in the request action inside the
                // response.
                helperRegistry.getHelper(graphDataResponse.getGraphDataGroupAction.getWidgetType())
                        .onLayoutResponse(dashboardLayout, project, graphDataResponse);
            }
        } else if (response instanceof GetSuperGraphDataResponse) {
            if (project != null && project.isActive()) {
                GetSuperGraphDataResponse graphDataResponse = (GetSuperGraphDataResponse) response;
                HelperRegistry helperRegistry = HelperRegistry.getInstance();
                // Super graph data always goes to the ENHANCED_GRAPH helper.
                helperRegistry.getHelper(WidgetType.ENHANCED_GRAPH)
                        .onLayoutResponse(dashboardLayout, project, graphDataResponse);
            }
        } else if (response instanceof ProjectActivatedResponse) {
            // Activation responses notify the subclass and then switch every widget handler on or
            // off to match.
            if (project != null) {
                onProjectActivated(project);
                communicationManager.setAllActive(true);
            }
        } else if (response instanceof ProjectDectivatedResponse) {
            if (project != null) {
                onProjectDeactivated(project);
                communicationManager.setAllActive(false);
            }
        } else if (response instanceof GetDevicesResponse) {
            // A fresh device list can change device status, so the tiles' online flags are checked
            // again.
            if (project != null) {
                updateDeviceTiles();
            }
        }

        //-------Error boxes

        if (!response.isSuccess()) {
            // Runs for every failed response of this project, after the type dispatch above.
            final short code = response.getCode();
            // Connect timeouts produce no message, and neither does any error while the
            // coordinator layout is hidden.
            if (code == ServerResponse.SERVER_CONNECT_TIMEOUT) {
                //do nothing
            } else if (coordinatorLayout.getVisibility() != View.VISIBLE) {
                // nowhere to show the message
            } else {
                // The return ends the whole method, which is safe here because the error block is
                // the last step.
                if (code == ServerResponse.DEVICE_NOT_IN_NETWORK) {
                    if (reportedErrorCodes.contains(code)) {
                        return;
                    } else {
                        reportedErrorCodes.add(code);
                    }
                }

                ZenbefenBaseApp zenbefenBaseApp = (ZenbefenBaseApp) getApplication();
                // The message resource depends on the error code and on whether a custom server is
                // configured.
                int messageId = ServerResponse.getErrorMessageResourceId(response.getCode(), zenbefenBaseApp.isCustomServer());

                // Swaps in the singular wording for small projects. With 3 devices the plural
                // message stays; with 1 device, or with no project, the one-device message is
                // used.
                if (messageId == R.string.error_board_is_off) {
                    if (project != null) {
                        messageId = project.getDevices().size() > 1 ? R.string.error_board_is_off : R.string.error_board_one_is_off;
                    } else {
                        messageId = R.string.error_board_one_is_off;
                    }
                } else if (messageId == R.string.error_device_went_offline) {
                    if (project != null) {
                        messageId = project.getDevices().size() > 1 ? R.string.error_device_went_offline : R.string.error_device_one_went_offline;
                    } else {
                        messageId = R.string.error_device_one_went_offline;
                    }
                }

                showSnackbar(getString(messageId), Snackbar.LENGTH_LONG);
            }
        }

        //-------end error boxes
    }

    /**
     * Stores the picked id as a string, the same form showDeviceSelector parses. The pane is
     * refreshed locally before the change is sent.
     */
    @Override
    public void onDevicePicked(int widgetId, int deviceId) {
        if (project != null) {
            Widget widget = project.getWidget(widgetId);
            if (widget instanceof DeviceSelector) {
                DeviceSelector deviceSelector = (DeviceSelector) widget;
                deviceSelector.setValue(String.valueOf(deviceId));

                if (dashboardLayout != null) {
                    dashboardLayout.refreshPanes(widgetId);
                }

                sendAction(new DeviceSelectorUpdateAction(projectId, widgetId, deviceId));
            }
        }
    }

    @Override
    public void onSortSelected(int widgetId, SortType sortType) {
        if (project != null) {
            Widget widget = project.getWidget(widgetId);
            if (widget instanceof DeviceTiles) {
                DeviceTiles deviceTiles = (DeviceTiles) widget;
                // The tiles are reordered before the refresh so the pane shows the new order, then
                // the whole widget is sent in UpdateWidgetAction.
                deviceTiles.setSortType(sortType);
                DeviceTilesSync.sortTiles(project, deviceTiles);
                if (dashboardLayout != null) {
                    dashboardLayout.refreshPanes(widgetId);
                }
                sendAction(new UpdateWidgetAction(projectId, deviceTiles));
            }
        }
    }

    /**
     * The tag is the action id that onServerActions gave the dialog. Its queued actions are sent
     * in list order and then dropped. A tag that does not parse gives -1 and sends nothing.
     */
    @Override
    public void onPositive(String tag) {
        int actionId = NumberParser.parseIntOrDefault(tag, -1);
        if (actionId != -1) {
            List<ServerAction> actions = pendingActions.get(actionId);
            if (actions != null) {
                for (ServerAction action : actions) {
                    sendAction(action);
                }
                pendingActions.remove(actionId);
            }
        }
    }

    /**
     * Cancelling discards the queued actions for that tag without sending any of them.
     */
    @Override
    public void onNegative(String tag) {
        int actionId = NumberParser.parseInt(tag);
        if (actionId != -1) {
            pendingActions.remove(actionId);
        }
    }

    @Override
    public void onMenuSelected(int widgetId, int selectedIndex, String label) {
        if (project != null) {
            Widget widget = project.getWidget(widgetId);
            if (widget instanceof Menu) {
                Menu menu = (Menu) widget;

                if (selectedIndex <= menu.getLabels().length) {
                    // Menu values are stored 1-based: picking index 0 stores "1".
                    menu.setValue(String.valueOf(selectedIndex + 1));

                    if (dashboardLayout != null) {
                        dashboardLayout.refreshPanes(menu.getId());
                    }

                    // The value is written to the server only when the menu has a UI pin;
                    // otherwise the change stays local.
                    if (menu.getUiPin() != null) {
                        sendAction(new WriteValueAction(menu, projectId));
                    }
                }
            }
        }
    }

    /**
     * Copies each device's ONLINE status into its tiles. Requires a non-null project, which both
     * callers ensure. A pane is redrawn only when a changed tile's template disables when offline.
     * For example, a tile marked online whose device is now OFFLINE is set offline; with
     * disableWhenOffline its pane refreshes, and without it the flag changes silently. Tiles with
     * no template or an unknown device are skipped.
     */
    protected void updateDeviceTiles() {
        List<Widget> deviceTiles = project.getWidgetsByType(WidgetType.DEVICE_TILES);
        if (deviceTiles != null) {
            for (Widget widget : deviceTiles) {
                DeviceTiles tiles = (DeviceTiles) widget;
                boolean hasMissedOffline = false;

                for (Tile tile : tiles.getTiles()) {
                    TileTemplate template = tiles.getTemplateById(tile.getTemplateId());
                    if (template != null && project.containsDevice(tile.getDeviceId())) {
                        boolean online = project.getDevice(tile.getDeviceId()).getStatus() == Status.ONLINE;
                        if (tile.isOnline() != online) {
                            tile.setOnline(online);
                            if (template.isDisableWhenOffline()) {
                                hasMissedOffline = true;
                            }
                        }
                    }
                }

                if (hasMissedOffline) {
                    getDashboardLayout().refreshPanes(tiles.getId());
                }
            }
        }
    }

    /**
     * Extra widget types that also get the shared click listener; their clicks reach
     * onWidgetClicked.
     */
    abstract protected List<WidgetType> getWidgetTypes();

    /**
     * Handles requests 1002, 1003 and 1004. A missing widget_id extra gives -1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (data != null) {
                int widgetId = data.getIntExtra("widget_id", -1);
                if (dashboardLayout != null) {
                    dashboardLayout.refreshPanes(widgetId);
                }
            }
        } else if (requestCode == 1003) {
            if (data != null) {
                int widgetId = data.getIntExtra("widget_id", -1);
                if (dashboardLayout != null) {
                    dashboardLayout.refreshPanes(widgetId);
                }
            }
        } else if (requestCode == 1004) {
            if (data != null) {
                // Result code 2 asks the server for fresh devices and for the widget; their
                // responses come back through the GetDevicesResponse and GetWidgetResponse
                // branches of onServerResponse.
                if (resultCode == 2) {
                    int widgetId = data.getIntExtra("widget_id", -1);
                    sendAction(new GetDevicesAction(projectId));
                    sendAction(new GetWidgetAction(projectId, widgetId));
                } else {
                    int widgetId = data.getIntExtra("widget_id", -1);
                    if (project == null) {
                        return;
                    }

                    Widget widget = project.getWidget(widgetId);
                    if (widget == null) {
                        return;
                    }

                    if (widget instanceof DeviceTiles) {
                        DeviceTiles deviceTiles = (DeviceTiles) widget;
                        // Returning from a tile screen clears the tiles widget's active tile.
                        deviceTiles.setActiveTile(null);
                    }

                    // Switches the dashboard to the tab that holds the widget.
                    dashboardLayout.setCurrentTab(widget.getTabId(), true);
                }
            }
        }
    }

    protected DashboardLayout getDashboardLayout() {
        return dashboardLayout;
    }

    protected CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroys every handler, then drops the project so late callbacks stop at their project
        // null checks.
        if (communicationManager != null) {
            communicationManager.destroyAll(this);
        }

        project = null;
    }

    /**
     * Frees the layout and stops every handler when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (dashboardLayout != null) {
            dashboardLayout.clearLayout();
        }

        communicationManager.stopAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        communicationManager.pauseAll(this);
    }

    /**
     * The manager is created only after onCreate. A project set earlier skipped the manager in
     * setProject, so it is handed its widgets and active state here.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        communicationManager = new WidgetHelper.HandlerManager(dashboardCallbacks);
        communicationManager.createAll(this, savedInstanceState);
        if (project != null) {
            communicationManager.updateWidgets(this, project);
            communicationManager.setAllActive(project.isActive());
        }
    }

    /**
     * Forwards permission results to every widget handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        communicationManager.permissionResultAll(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // The project is reloaded before the handlers start, so they start with current data.
        super.onResume();
        refreshProject();
        communicationManager.startAll(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Handlers save into the same bundle that createAll receives in onPostCreate on
        // recreation.
        communicationManager.saveAllState(outState);
    }

    /**
     * Requires a non-null project. It updates projectId, handlers, layout, tile online flags and
     * the screen flag, in that order.
     */
    public void setProject(Project project) {
        this.project = project;
        this.projectId = project.getId();

        if (communicationManager != null) {
            communicationManager.updateWidgets(this, project);
            communicationManager.setAllActive(project.isActive());
        }

        updateDashboardProject(project);
        updateDeviceTiles();

        if (project.isActive() && project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Registers the three types handled in widgetClickListener, then the subclass types, all on
     * one shared listener.
     */
    public void setDashboardLayout(DashboardLayout dashboardLayout) {
        this.dashboardLayout = dashboardLayout;
        this.dashboardLayout.setHandlerRegistry(((ZenbefenBaseApp) getApplication()).getWidgetSettings());

        //some special cases
        dashboardLayout.setWidgetListener(WidgetType.TIME_INPUT, widgetClickListener);
        dashboardLayout.setWidgetListener(WidgetType.MENU, widgetClickListener);
        dashboardLayout.setWidgetListener(WidgetType.DEVICE_SELECTOR, widgetClickListener);

        for (WidgetType widgetType : getWidgetTypes()) {
            dashboardLayout.setWidgetListener(widgetType, widgetClickListener);
        }

        // Single actions are sent at once. Batches wait in pendingActions until the user confirms.
        dashboardLayout.setActionSenderProxy(new WidgetActionListener() {
            @Override
            public void onServerAction(ServerAction serverAction) {
                sendAction(serverAction);
            }

            @Override
            public void onServerActions(List<ServerAction> serverActions, int categoryTextId, int actionId) {
                android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();

                String tag = "confirm_action";

                android.support.v4.app.Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
                android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                if (fragmentByTag != null) {
                    ft.remove(fragmentByTag);
                }

                // The batch is keyed by actionId, which is also the message resource and the
                // dialog tag. A later batch with the same id replaces an earlier one that was
                // never answered.
                pendingActions.put(actionId, serverActions);

                String title = null;
                // A categoryTextId of -1 means the dialog has no title.
                if (categoryTextId != -1) {
                    title = getString(categoryTextId);
                }
                String message = getString(actionId);
                // The tag is the decimal actionId, parsed back in onPositive and onNegative.
                TitledConfirmDialogFragment dialog = TitledConfirmDialogFragment.newTitledDialog(String.valueOf(actionId), title, message);
                dialog.show(ft, "alert_confirm");
            }

            @Override
            public void onAction(int widgetId, Object action) {
                onWidgetAction(widgetId, action);
            }
        });
    }

    /**
     * Pushes the app theme to the layout whenever the base class applies it, for example after a
     * profile or widget reload.
     */
    @Override
    protected void applyTheme() {
        super.applyTheme();
        if (dashboardLayout != null) {
            dashboardLayout.setAppTheme(getAppTheme());
        }
    }
}
