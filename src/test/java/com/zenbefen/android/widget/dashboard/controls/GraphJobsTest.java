/*
 * Drives the dashboard end to end: before each test a StandInServer loaded with graphs.json is
 * started, an account is added and a host is created, and after each test the host is closed
 * before the server stops. Each test pushes hardware messages, logs in through openDashboard and
 * then polls the LineChart data of widget 11, the history graph with its period picker and clear
 * action, and widget 10, the live graph. lastValue, tap and confirm read or drive these widgets
 * the way a user would.
 */
package com.zenbefen.android.widget.dashboard.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.widget.displays.HistoryGraph;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.android.widget.dashboard.DashboardLayout;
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

/** Live graph and history graph (LOGGER) on the dashboard, fed by the stand-in server's pin history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GraphJobsTest {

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

    private DashboardLayout openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        Activity next = host.waitForNext(login);
        DashboardLayout dashboard = next.findViewById(R.id.layout_dashboard);
        // Fails the test if the dashboard has no child views within 5000 ms; without this wait,
        // widget lookups could run before any widget view exists.
        assertTrue(host.waitFor(() -> dashboard.getChildCount() > 0, 5000));
        return dashboard;
    }

    private static View widgetView(DashboardLayout dashboard, int widgetId) {
        return dashboard.getWidgetView(dashboard.getProject().getWidget(widgetId));
    }

    /**
     * Returns NaN for absent data, a missing data set or an empty one instead of throwing. NaN
     * never equals any float, so waitFor just keeps polling until real data arrives.
     */
    private static float lastValue(LineData data, int dataSet) {
        if (data == null || data.getDataSetCount() <= dataSet || data.getDataSetByIndex(dataSet).getEntryCount() == 0) {
            return Float.NaN;
        }
        // getVal is the y value of the set's last entry, the newest point.
        return data.getDataSetByIndex(dataSet).getEntryForIndex(data.getDataSetByIndex(dataSet).getEntryCount() - 1).getVal();
    }

    /**
     * Sends ACTION_DOWN and then ACTION_UP at the same point, each stamped with the current
     * uptime, so the view sees a complete tap. Each event is recycled after it is dispatched.
     */
    private static void tap(View view, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * The first host.run() lets the confirm dialog be added before it is looked up by its
     * "alert_confirm" tag. The second runs the work the positive button started.
     */
    private void confirm(Activity activity) throws Exception {
        host.run();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("alert_confirm");
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.run();
    }

    @Test
    public void historyGraphDrawsTheStoredValuesAndLiveGraphThePushedOnes() throws Exception {
        // Both values are pushed before login, so the history graph has to show them from the
        // server's stored pin history. The fields are separated by '\0'. The expected 25 equals
        // the mean of 20 and 30.
        server.pushHardware(EMAIL, "1\0vw\0" + "10\0" + "20");
        server.pushHardware(EMAIL, "1\0vw\0" + "10\0" + "30");
        DashboardLayout dashboard = openDashboard();

        LineChart history = widgetView(dashboard, 11).findViewById(R.id.graph);
        assertTrue(host.waitFor(() -> lastValue(history.getLineData(), 0) == 25f, 5000));
        assertEquals(View.GONE, widgetView(dashboard, 11).findViewById(R.id.graph_message).getVisibility());
        // 60 x slots for the period the widget starts with.
        assertEquals(60, history.getLineData().getXValCount());

        View periods = widgetView(dashboard, 11).findViewById(R.id.period_picker);
        // Taps the centre of the second of six equal segments: segment two spans 1/6 to 2/6 of the
        // width, so its middle is 1.5/6. The period must become SIX_HOURS and the chart must
        // redraw with 360 slots.
        tap(periods, periods.getWidth() * 1.5f / 6, periods.getHeight() / 2f);
        assertEquals(GraphPeriod.SIX_HOURS, ((HistoryGraph) dashboard.getProject().getWidget(11)).getPeriod());
        assertTrue(host.waitFor(() -> history.getLineData().getXValCount() == 360 && lastValue(history.getLineData(), 0) == 25f, 5000));

        // This value is pushed after the dashboard is open, so it exercises the live path into
        // widget 10.
        server.pushHardware(EMAIL, "1\0vw\0" + "10\0" + "40");
        LineChart live = widgetView(dashboard, 10).findViewById(R.id.graph_line);
        assertTrue(host.waitFor(() -> lastValue(live.getLineData(), 0) == 40f, 5000));
    }

    @Test
    public void negativeValuesScaleTheHistoryAndAValueWithABadTimeStillReachesTheLiveGraph() throws Exception {
        server.pushHardware(EMAIL, "1\0vw\0" + "10\0" + "-20");
        server.pushHardware(EMAIL, "1\0vw\0" + "10\0" + "-30");
        DashboardLayout dashboard = openDashboard();
        LineChart history = widgetView(dashboard, 11).findViewById(R.id.graph);
        assertTrue(host.waitFor(() -> lastValue(history.getLineData(), 0) == -25f, 5000));
        // With only -20 and -30 in the data, the axis maximum stays below zero, so the axis is not
        // forced up to include 0.
        assertTrue(history.getAxisLeft().mAxisMaximum < 0f);

        // The fourth field is not a valid time, yet the value 40 must still reach the live graph.
        server.pushHardware(EMAIL, "1\0vw\0" + "10\0" + "40\0" + "not a time");
        LineChart live = widgetView(dashboard, 10).findViewById(R.id.graph_line);
        assertTrue(host.waitFor(() -> lastValue(live.getLineData(), 0) == 40f, 5000));
    }

    @Test
    public void clearingTheHistoryAfterConfirmLeavesNoData() throws Exception {
        server.pushHardware(EMAIL, "1\0vw\0" + "11\0" + "7");
        DashboardLayout dashboard = openDashboard();
        View logger = widgetView(dashboard, 11);
        LineChart history = logger.findViewById(R.id.graph);
        assertTrue(host.waitFor(() -> lastValue(history.getLineData(), 0) == 7f, 5000));

        // Clearing takes effect only through the confirm dialog, so confirm has to follow the
        // click.
        logger.findViewById(R.id.action_clear_history).performClick();
        confirm((Activity) dashboard.getContext());

        TextView message = logger.findViewById(R.id.graph_message);
        // After the clear, the graph_message text must equal R.string.error_no_data and be
        // visible, and the chart must hold no data sets.
        assertTrue(host.waitFor(() -> message.getText().toString().equals(message.getContext().getString(R.string.error_no_data)), 5000));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(0, history.getLineData().getDataSetCount());
    }
}
