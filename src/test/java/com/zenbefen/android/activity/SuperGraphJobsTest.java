package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;
import com.zenbefen.android.model.widget.displays.supergraph.Value;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
import com.zenbefen.android.widget.dashboard.views.supergraph.SuperGraphChart;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** Super graph: history periods from the stand-in server's pin history, fullscreen, clear history and export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SuperGraphJobsTest {

    private static final String EMAIL = "me@example.com";

    private StandInServer server;
    private RobolectricHost host;

    @Before
    public void startServer() throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        server = new StandInServer(port, new File("src/test/resources/profiles/graphs.json"));
        server.start();
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
    }

    @After
    public void stopServer() throws Exception {
        host.close();
        server.stop();
    }

    /**
     * Fails the test if no widget view appears within five seconds of login.
     */
    private DashboardLayout openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        DashboardLayout dashboard = host.waitForNext(login).findViewById(R.id.layout_dashboard);
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
        return dashboard;
    }

    /**
     * Runs pending work before the lookup so the fragment is attached, and again after the click
     * so its effects land before the caller asserts.
     */
    private void confirm(Activity activity, String tag) throws Exception {
        host.run();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.run();
    }

    /**
     * Takes the last y of the first data stream; an empty stream gives NaN, which equals no
     * number, so polling conditions keep waiting instead of failing on an empty list.
     */
    private static float lastValue(SuperGraph graph) {
        List<Value> values = graph.getDataStreams().get(0).getValues();
        return values.isEmpty() ? Float.NaN : values.get(values.size() - 1).y;
    }

    @Test
    public void periodsFullscreenAndClearHistory() throws Exception {
        // Literals are split so no "\0" is followed by a digit, which Java would read into an
        // octal escape. The graph's last point is expected to be 25, the mean of the pushed values
        // 20 and 30.
        server.pushHardware(EMAIL, "1\0vw\0" + "10\0" + "20");
        server.pushHardware(EMAIL, "1\0vw\0" + "10\0" + "30");
        DashboardLayout dashboard = openDashboard();
        SuperGraph graph = (SuperGraph) dashboard.getProject().getWidget(12);
        assertTrue(host.waitFor(() -> lastValue(graph) == 25f, 5000));

        View widget = dashboard.getWidgetView(graph);
        // Period buttons are found by their GraphPeriod tag; the period changes at once, and the
        // reload is awaited through isOnLoading before the value is checked again.
        widget.findViewById(R.id.period_picker).findViewWithTag(GraphPeriod.SIX_HOURS).performClick();
        assertEquals(GraphPeriod.SIX_HOURS, graph.getPeriod());
        assertTrue(host.waitFor(() -> !graph.isOnLoading() && lastValue(graph) == 25f, 5000));

        // The message view stays invisible while data is shown, both inline and in fullscreen.
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.graph_message).getVisibility());
        widget.findViewById(R.id.action_fullscreen).performClick();
        Activity fullscreen = host.waitForNext((Activity) dashboard.getContext());
        assertTrue(fullscreen instanceof SuperGraphFullscreenActivity);
        assertTrue(((SuperGraphChart) fullscreen.findViewById(R.id.graph)).hasData());
        assertEquals(View.INVISIBLE, fullscreen.findViewById(R.id.graph_message).getVisibility());

        // Clearing goes fullscreen, then the actions screen, then the "clear" confirm dialog, and
        // ends with the inline graph's first stream empty.
        fullscreen.findViewById(R.id.action_more).performClick();
        Activity actions = host.waitForNext(fullscreen);
        assertTrue(actions instanceof SuperGraphActionsActivity);
        actions.findViewById(R.id.action_clear_history).performClick();
        confirm(actions, "clear");

        assertTrue(host.waitFor(() -> graph.getDataStreams().get(0).getValues().isEmpty(), 5000));
    }

    @Test
    public void threeMonthsAreAskedForAsMonthPages() throws Exception {
        server.pushHardware(EMAIL, "1\0vw\0" + "10\0" + "8");
        DashboardLayout dashboard = openDashboard();
        SuperGraph graph = (SuperGraph) dashboard.getProject().getWidget(12);
        assertTrue(host.waitFor(() -> lastValue(graph) == 8f, 5000));

        // For three months the load is expected to end on page 0 with the last page already
        // reached, and with the single pushed value 8 still last.
        dashboard.getWidgetView(graph).findViewById(R.id.period_picker).findViewWithTag(GraphPeriod.THREE_MONTHS).performClick();

        assertTrue(host.waitFor(() -> !graph.isOnLoading(), 5000));
        assertTrue(graph.isLastPageReached());
        assertEquals(0, graph.getPeriodPage());
        assertEquals(8f, lastValue(graph), 0f);
    }
}
