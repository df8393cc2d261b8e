/*
 * Shows one super graph widget of a project full screen in landscape, found by the project and
 * widget ids that createIntent puts in the launch intent. onCreate looks up the project and widget
 * in the application and binds the graph view through the shared widget controller. The
 * controller's actions are either sent at once or held in pendingActions until the confirmation
 * dialog answers through onPositive or onNegative. onServerResponse shows snackbars for errors not
 * tied to a project, redraws the graph on updates for this widget, and closes the screen when the
 * project is deactivated or the widget is no longer a super graph. An orientation listener runs
 * from onResumeFragments to onPause and closes the screen shortly after the device turns to
 * portrait.
 */
package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.zenbefen.android.AppResources.LayoutIds;
import com.zenbefen.android.AppResources.StringIds;
import com.zenbefen.android.AppResources.ViewIds;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.dialog.TitledConfirmDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.model.protocol.response.ProjectDectivatedResponse;
import com.zenbefen.android.model.protocol.response.SetWidgetPropertyResponse;
import com.zenbefen.android.model.protocol.response.SyncValueResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.utils.NumberParser;
import com.zenbefen.android.utils.OrientationListener;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.dashboard.WidgetAction;
import com.zenbefen.android.widget.dashboard.adapter.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.controls.SuperGraphWidget;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuperGraphFullscreenActivity extends BaseActivity implements ConfirmDialogFragment.PositiveListener, ConfirmDialogFragment.NegativeListener {

    /**
     * Only the two ids travel in the intent; onCreate looks the project and widget up again and
     * reads -1 for any extra that is absent.
     */
    public static Intent createIntent(Context context, Project project, Widget widget) {
        Intent intent = new Intent(context, SuperGraphFullscreenActivity.class);
        intent.putExtra("project_id", project.getId());
        intent.putExtra("widget_id", widget.getId());
        return intent;
    }

    private SuperGraphWidget widgetController;
    private SuperGraph superGraph;
    private Project project;
    private View graphView;

    /**
     * The snackbar on screen and its text; showMessage uses both so the same message is not
     * stacked.
     */
    private Snackbar messageSnackbar;
    private String lastMessage;

    private OrientationListener.Orientation orientation;
    private OrientationListener orientationHelper;

    private int projectId;
    private int widgetId;

    private com.lorrarix.poster.TaskScheduler uiHandler;
    /**
     * Posted with a 600 ms delay when the device turns from landscape to portrait, and removed if
     * it turns again before then, so a brief tilt does not close the screen.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * A new snackbar is made only if none exists, the last one is no longer shown, or the text
     * differs; repeating the message that is still visible does nothing.
     */
    private void showMessage(String message, int length) {
        if (messageSnackbar == null || !messageSnackbar.isShown() || !message.equals(lastMessage)) {
            lastMessage = message;
            messageSnackbar = Snackbar.make(graphView, message, length);
            UiUtil.styleSnackbar(messageSnackbar);
            messageSnackbar.show();
        }
    }

    @Override
    protected boolean needsService() {
        return true;
    }

    /**
     * Error codes already shown by this activity instance; only DEVICE_NOT_IN_NETWORK is ever
     * added.
     */
    private Set<Short> shownErrorCodes = new HashSet<>();

    /**
     * Works in two stages: responses not tied to a project can raise an error snackbar, then
     * responses for this project are matched by type and widget id to redraw or close the graph.
     */
    @Override
    public void onServerResponse(ServerResponse response) {
        super.onServerResponse(response);

        if (response.getProjectId() == ServerResponse.NO_PROJECT) {
            if (!response.isSuccess()) {
                short responseCode = response.getCode();
                // Connect timeouts are dropped without any message.
                if (responseCode == ServerResponse.SERVER_CONNECT_TIMEOUT) {
                    return;
                } else if (responseCode == ServerResponse.DEVICE_NOT_IN_NETWORK) {
                    // code 7 is shown only once
                    if (shownErrorCodes.contains(responseCode)) {
                        return;
                    }
                    shownErrorCodes.add(responseCode);
                }

                ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
                // The error text chosen depends on whether a custom server is in use.
                int resId = ServerResponse.getErrorMessageResourceId(response.getCode(), app.isCustomServer());

                // Board-off and device-offline texts switch to their single-device variants when
                // the project has one device or none, or is not loaded; with two or more devices
                // the general text is kept.
                if (resId == StringIds.error_board_is_off) {
                    if (project != null) {
                        if (project.getDevices().size() > 1) {
                            resId = StringIds.error_board_is_off;
                        } else {
                            resId = StringIds.error_board_one_is_off;
                        }
                    } else {
                        resId = StringIds.error_board_one_is_off;
                    }
                } else if (resId == StringIds.error_device_went_offline) {
                    if (project != null) {
                        if (project.getDevices().size() > 1) {
                            resId = StringIds.error_device_went_offline;
                        } else {
                            resId = StringIds.error_device_one_went_offline;
                        }
                    } else {
                        resId = StringIds.error_device_one_went_offline;
                    }
                }
                showMessage(getString(resId), Snackbar.LENGTH_LONG);
            }
        }

        // The second stage needs a bound graph; if onCreate finished early, superGraph stays null
        // and nothing below runs.
        if (project != null && projectId == response.getProjectId() && superGraph != null) {
            if (response instanceof LoadProfileResponse) {
                if (response.isSuccess()) {
                    // A reloaded profile replaces the project object, so the widget is looked up
                    // again; the screen closes if the project is inactive or the widget is no
                    // longer a super graph.
                    project = ((ZenbefenBaseApp) getApplication()).getProject(projectId);
                    if (project != null) {
                        if (project.isActive()) {
                            Widget widget = project.getWidget(widgetId);
                            if (widget instanceof SuperGraph) {
                                superGraph = (SuperGraph) widget;
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }
            } else if (response instanceof SyncValueResponse) {
                if (project.isActive()) {
                    SyncValueResponse syncResponse = (SyncValueResponse) response;
                    if (syncResponse.getWidgetId() == superGraph.getId()) {
                        // Rebinding with the current model redraws the graph for the synced value;
                        // updates for other widgets are ignored.
                        widgetController.onAfterBind(graphView, project, superGraph);
                    }
                }
            } else if (response instanceof SetWidgetPropertyResponse) {
                SetWidgetPropertyResponse setPropertyResponse = (SetWidgetPropertyResponse) response;
                if (project.isActive()) {
                    if (setPropertyResponse.widgetId == superGraph.getId()) {
                        widgetController.onAfterBind(graphView, project, superGraph);
                    }
                }
            } else if (response instanceof GetSuperGraphDataResponse) {
                if (project.isActive()) {
                    GetSuperGraphDataResponse dataResponse = (GetSuperGraphDataResponse) response;
                    if (dataResponse.getProjectId() == project.getId()) {
                        GetSuperGraphDataAction action = dataResponse.getGetSuperGraphDataAction();
                        // The data response is matched to this graph through the widget id of the
                        // action it answers.
                        if (action != null) {
                            if (action.getWidgetId() == superGraph.getId()) {
                                widgetController.onAfterBind(graphView, project, superGraph);
                            }
                        }
                    }
                }
            } else if (response instanceof ProjectDectivatedResponse) {
                finish();
            }
        }
    }

    /**
     * Action lists waiting for confirmation, keyed by the dialog's message resource id, which is
     * also the dialog tag in string form.
     */
    private SparseArray<List<ServerAction>> pendingActions = new SparseArray<>();

    @Override
    public void onPositive(String tag) {
        // The tag is parsed back into that key, and a tag that is not a number gives -1 and sends
        // nothing. The entry is removed after sending, so a second answer for the same tag does
        // nothing.
        int actionHash = NumberParser.parseIntOrDefault(tag, -1);
        if (actionHash != -1) {
            List<ServerAction> actions = pendingActions.get(actionHash);
            if (actions != null) {
                for (ServerAction action : actions) {
                    sendAction(action);
                }
                pendingActions.remove(actionHash);
            }
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        findViewById(ViewIds.layout_top).setBackgroundColor(getAppTheme().getProjectActiveBackgroundColor());
    }

    @Override
    public void onNegative(String tag) {
        // Cancelling drops the pending actions without sending them.
        int actionHash = NumberParser.parseInt(tag);
        if (actionHash != -1) {
            pendingActions.remove(actionHash);
        }
    }

    @Override
    protected boolean usesAppState() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1003 is the request code used when the actions screen is opened; when it returns with
        // data, the graph is rebound and its layout redone.
        if (requestCode == 1003) {
            if (data != null && graphView != null && project != null && superGraph != null) {
                widgetController.onAfterBind(graphView, project, superGraph);
                graphView.invalidate();
                graphView.forceLayout();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape is fixed here, and the sensor-based listener still notices when the device is
        // physically turned to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(LayoutIds.act_super_graph_fullscreen);

        uiHandler = new com.lorrarix.poster.TaskScheduler();

        Intent intent = getIntent();
        projectId = intent.getIntExtra("project_id", -1);
        widgetId = intent.getIntExtra("widget_id", -1);
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        widgetController = app.getEventHandler();
        orientationHelper = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);

        project = app.getProject(projectId);
        if (project == null) {
            finish();
        } else {
            if (TextUtils.isEmpty(project.getName())) {
                setTitle(getString(StringIds.title_project));
            } else {
                setTitle(project.getName());
            }

            Widget widget = project.getWidget(widgetId);
            if (widget == null || !(widget instanceof SuperGraph)) {
                finish();
            } else {
                superGraph = ((SuperGraph) widget);

                graphView = findViewById(ViewIds.layout_super_graph);
                widgetController.bindView(this, project, superGraph, graphView);
                // The more action opens the actions screen, the fullscreen action closes this one,
                // and server actions are sent at once or after confirmation.
                widgetController.setListener(graphView, new WidgetActionListener() {
                    @Override
                    public void onAction(int who, Object what) {
                        if (what instanceof WidgetAction) {
                            int action = ((WidgetAction) what).getActionId();

                            if (action == ViewIds.action_more) {

                                Intent intent = SuperGraphActionsActivity.createIntent(getBaseContext(),
                                        project, superGraph);
                                startActivityForResult(intent, 1003);

                            } else if (action == ViewIds.action_fullscreen) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onServerAction(ServerAction action) {
                        sendAction(action);
                    }

                    @Override
                    public void onServerActions(List<ServerAction> actions, int title, int message) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("confirm_action");
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        if (fragment != null) {
                            ft.remove(fragment);
                        }

                        // The message id is the key, so a second request with the same message
                        // replaces the earlier list.
                        pendingActions.put(message, actions);
                        TitledConfirmDialogFragment.newTitledDialog(
                                String.valueOf(message),
                                title == -1 ? null : getString(title),
                                getString(message)
                        ).show(ft, "alert_confirm");
                    }
                });
                widgetController.setWidgetEnabled(graphView, project, superGraph, true);
                widgetController.onAfterBind(graphView, project, superGraph);

                // closes the screen shortly after turning from landscape to portrait
                orientationHelper.setCallback(new OrientationListener.OrientationCallback() {
                    @Override
                    public void onOrientation(OrientationListener.Orientation newOrientation) {
                        // Only changes count, and the first reading is just recorded. Going from
                        // landscape to portrait schedules the finish; any change from another
                        // orientation cancels it. Example: landscape, then portrait (finish in 600
                        // ms), then landscape within 600 ms cancels the finish.
                        if (orientation != newOrientation) {
                            if (orientation != null) {
                                if (orientation == OrientationListener.Orientation.LANDSCAPE) {
                                    if (newOrientation == OrientationListener.Orientation.PORTRAIT) {
                                        uiHandler.postDelayed(finishRunnable, 600);
                                    }
                                } else {
                                    uiHandler.removeCallbacks(finishRunnable);
                                }
                            }
                            orientation = newOrientation;
                        }
                    }
                });

                // The result carries the widget id and is set only after binding succeeds.
                Intent result = new Intent();
                result.putExtra("widget_id", widgetId);
                setResult(Activity.RESULT_OK, result);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (graphView != null) {
            // Detaching clears the anonymous listener, which refers to this activity, from the
            // shared controller.
            widgetController.setListener(graphView, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sensor readings are taken only between onResumeFragments and onPause.
        orientationHelper.disable();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        orientationHelper.enable();
    }

}
