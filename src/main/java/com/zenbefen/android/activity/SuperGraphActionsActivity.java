/*
 * Offers two actions on an enhanced graph widget, clearing its history and exporting its data, and
 * each waits for a confirmation dialog. onCreate resolves the graph from the application's
 * project. The buttons then build the server actions and hand them to showConfirmDialog, which
 * holds them as pending until the dialog answers. onPositive sends every pending action, while
 * onNegative discards them. Across recreation only the pending dialog id is saved, and onCreate
 * rebuilds the actions from it.
 */
package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.dialog.ConfirmDialogFragment;
import com.zenbefen.android.dialog.TitledConfirmDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.graph.ClearSuperGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.ExportGraphDataAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.widget.StyledOffsetButton;

import java.util.LinkedList;
import java.util.List;

public final class SuperGraphActionsActivity extends BaseActivity
        implements ConfirmDialogFragment.PositiveListener, ConfirmDialogFragment.NegativeListener {

    /**
     * projectId and widgetId come from the intent or from saved state; graph is the resolved
     * widget and is cleared in onDestroy.
     */
    private SuperGraph graph;
    private int projectId;
    private int widgetId;
    private StyledOffsetButton clearHistoryButton;
    private StyledOffsetButton exportDataButton;
    /**
     * The actions waiting on the dialog and that dialog's id; pendingId is saved only while
     * actions are pending.
     */
    private List<ServerAction> pendingActions;
    private String pendingId;

    public SuperGraphActionsActivity() {
        super();
    }

    /**
     * Stores the ids under the project_id and widget_id keys that onCreate reads.
     */
    public static Intent createIntent(Context context, Project project, Widget widget) {
        Intent intent = new Intent(context, SuperGraphActionsActivity.class);
        intent.putExtra("project_id", project.getId());
        intent.putExtra("widget_id", widget.getId());
        return intent;
    }

    @Override
    public void onPositive(String id) {
        // Sends the pending actions in list order, so a clear goes out before the data refetch.
        // The list is then dropped, so a repeated callback sends nothing.
        if (pendingActions != null) {
            for (ServerAction serverAction : pendingActions) {
                sendAction(serverAction);
            }
            pendingActions = null;
        }
    }

    @Override
    public void onNegative(String id) {
        // Cancelling drops the actions without sending any of them.
        pendingActions = null;
    }

    public void showConfirmDialog(List<ServerAction> pendingActions, String id) {
        final FragmentManager fm = getSupportFragmentManager();

        // An earlier dialog is removed in the same transaction, so only one confirmation is shown
        // at a time.
        Fragment prev = fm.findFragmentByTag("confirm_action");
        FragmentTransaction transaction = fm.beginTransaction();
        if (prev != null) {
            transaction.remove(prev);
        }

        this.pendingActions = pendingActions;
        this.pendingId = id;

        // The clear dialog has a message but no title; the export dialog has both a title and a
        // message.
        if ("clear".equals(id)) {
            TitledConfirmDialogFragment dialogFragment = TitledConfirmDialogFragment.newTitledDialog(id, null, getString(AppResources.Strings.alert_confirm_clear_history));
            dialogFragment.show(transaction, id);
        } else if ("export".equals(id)) {
            TitledConfirmDialogFragment dialogFragment = TitledConfirmDialogFragment.newTitledDialog(id
                    , getString(AppResources.Strings.alert_export_title)
                    , getString(AppResources.Strings.alert_export_message));
            dialogFragment.show(transaction, id);
        }
    }


    @Override
    protected void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = getAppTheme();

        ScrollView scrollView = (ScrollView) findViewById(AppResources.ViewIds.layout_top);

        UiUtil.applyThemeToGroup(scrollView, appTheme);

        scrollView.setBackgroundColor(appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));

        ButtonStyle buttonStyle = appTheme.widgetSettings.button;
        // Export uses the secondary button style and clear uses the critical one.
        UiUtil.styleOffsetButton(exportDataButton, appTheme, buttonStyle.secondaryButton1);
        UiUtil.styleOffsetButton(clearHistoryButton, appTheme, buttonStyle.criticalButton);
    }

    @Override
    protected boolean usesAppState() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.act_super_graph_actions);
        setupBackNavigation();

        Bundle extras = getIntent().getExtras();
        // A saved bundle replaces the intent extras and uses the same keys.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        }

        projectId = extras.getInt("project_id");
        widgetId = extras.getInt("widget_id");

        Project project = ((ZenbefenBaseApp) getApplication()).getProject(projectId);
        if (project != null) {
            graph = (SuperGraph) project.getWidget(widgetId);
            if (graph != null) {
                String title = graph.getLabel();
                // The title is the graph label, or the enhanced graph default title when the label
                // is blank.
                setTitle(TextUtils.isEmpty(title) ? getString(WidgetType.ENHANCED_GRAPH.getEmptyTitleResId()) : title);
            }
        }

        // The screen closes when the project or the widget is missing, before any button is wired
        // up.
        if (graph == null) {
            finish();
            return;
        }

        // Rebuilds the actions for a dialog that was open when the screen was saved, so confirming
        // it after recreation still sends them.
        if (savedInstanceState != null && savedInstanceState.getString("pending_id") != null) {
            pendingActions = createPendingActions(savedInstanceState.getString("pending_id"));
        }

        clearHistoryButton = (StyledOffsetButton) findViewById(AppResources.ViewIds.action_clear_history);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds new actions from the graph's current state.
                if (graph != null) {
                    showConfirmDialog(createPendingActions("clear"), "clear");
                }
            }
        });

        exportDataButton = (StyledOffsetButton) findViewById(AppResources.ViewIds.action_export_data);
        exportDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (graph != null) {
                    showConfirmDialog(createPendingActions("export"), "export");
                }
            }
        });

        // Returns RESULT_OK with the widget id to the caller.
        Intent intent = new Intent();
        intent.putExtra("widget_id", widgetId);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        graph = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("project_id", projectId);
        outState.putInt("widget_id", widgetId);
        // The id is saved only while actions are waiting, because onCreate rebuilds the actions
        // from it.
        if (pendingActions != null) {
            outState.putString("pending_id", pendingId);
        }
    }

    /**
     * The actions that confirming the dialog of this id sends, built from the graph as it is now;
     * the buttons and a restored dialog both take them from here.
     */
    private List<ServerAction> createPendingActions(String id) {
        List<ServerAction> actions = new LinkedList<>();
        // A target id of -1 selects the constructors that take no target; any other value is
        // passed along with the widget id.
        int targetId = graph.getTargetId();
        if ("clear".equals(id)) {
            actions.add(targetId == -1 ? new ClearSuperGraphDataAction(projectId, widgetId) : new ClearSuperGraphDataAction(projectId, targetId, widgetId));
            // After the clear, the graph's data for its current period is requested again.
            actions.add(GetSuperGraphDataAction.createGetSuperGraphDataAction(projectId, graph, graph.getPeriod()));
        } else if ("export".equals(id)) {
            // Export sends a single action, through the same confirm path as clear.
            actions.add(targetId != -1 ? new ExportGraphDataAction(projectId, targetId, widgetId) : new ExportGraphDataAction(projectId, widgetId));
        }
        return actions;
    }

}
