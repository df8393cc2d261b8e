package com.zenbefen.android.communication.transport.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.response.LoginResponse;
import com.zenbefen.android.utils.AuthUtils;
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
import java.time.Duration;
import java.util.Map;

/**
 * The app stays logged in by itself: after the server drops the connection, and when a ping gets no answer. PingTask
 * is instrumented so that its clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.zenbefen.android.communication.transport.socket.PingTask")
public class StayConnectedTest {

    private static final String EMAIL = "me@example.com";

    private StandInServer server;
    private RobolectricHost host;
    /**
     * Volatile because the listener writes it and the polled conditions read it, possibly on
     * different threads.
     */
    private volatile int logins;

    @Before
    public void startServer() throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        server = new StandInServer(port, new File(StandInServer.DEFAULT_PROFILE));
        server.start();
        server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
        host = new RobolectricHost();
    }

    @After
    public void stopServer() throws Exception {
        host.close();
        server.stop();
    }

    /** Logs in through the login screen and counts the logins the dashboard is told of from then on. */
    private Activity openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        // A one-element array lets the lambda hand the found activity back, since lambdas only
        // capture effectively final locals.
        Activity[] next = new Activity[1];
        assertTrue(host.waitFor(() -> {
            try {
                return (next[0] = host.next(login)) != null;
            } catch (Exception e) {
                // The condition cannot throw checked exceptions, so a failure of host.next is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }, 20000));
        ((BaseActivity) next[0]).addListener(new CommunicationService.ServerResponseListener() {
            @Override
            public void onServerResponse(ServerResponse response) {
                if (response instanceof LoginResponse && response.isSuccess()) {
                    logins++;
                }
            }

            @Override
            public void onConnectionChanged(boolean isConnected) {
            }
        });
        return next[0];
    }

    /** Passes time on Robolectric's clock while waiting, so that the service's 10 s reconnect delay passes too. */
    private boolean waitPassingTime(java.util.function.BooleanSupplier condition) throws Exception {
        return host.waitFor(() -> {
            // Every poll moves the main looper's clock on 1 s, so 15 polls cover the 10 s delay
            // well within the 15000 ms wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        }, 15000);
    }

    /** Ends PingTask's 10 s nap between its looks at the clock. */
    private static void wakePingTask() {
        // Any thread with a PingTask frame on its stack is interrupted, which ends its sleep
        // early.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(PingTask.class.getName())) {
                    thread.getKey().interrupt();
                }
            }
        }
    }

    @Test
    public void droppedConnectionLogsInAgain() throws Exception {
        Activity project = openDashboard();

        // Restarting the server drops the app's connection, so the app must reconnect and log in
        // by itself.
        server.stop();
        server.start();

        // Exactly one login: the one made after the drop.
        assertTrue(waitPassingTime(() -> logins == 1));
        assertTrue(host.waitFor(() -> project.findViewById(R.id.layout_coordinator).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void unansweredPingLogsInAgain() throws Exception {
        openDashboard();
        server.setAnswerPings(false);

        // PingTask reads Robolectric's clock, so this moves its time on 31 s; waking it makes it
        // look now rather than after its nap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        wakePingTask();
        assertTrue(host.waitFor(() -> server.getPingCount() > 0, 5000));
        // A ping has gone out unanswered, but that alone has not yet led to a new login.
        assertEquals(0, logins);

        // Five more seconds with no answer must end in exactly one new login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(host.waitFor(() -> logins == 1, 10000));
    }
}
