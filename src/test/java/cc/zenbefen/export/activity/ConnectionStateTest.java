/*
 * Logs in against the default profile, then stops the server and watches the project screen and
 * CommunicationService. openDashboard waits for the screen after login and registers a listener
 * that counts SERVER_RECONNECTING responses in reconnecting, which the tests poll and reset. One
 * test expects the progress state and repeated attempts; the other expects a RECONNECT intent sent
 * long after the last attempt to cause exactly one attempt.
 */
package cc.zenbefen.export.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.zenbefen.android.activity.BaseActivity;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.model.protocol.ServerResponse;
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

/** With the server down, the dashboard shows its progress state while the service keeps trying to reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConnectionStateTest {

    private static final String EMAIL = "me@example.com";

    private StandInServer server;
    private RobolectricHost host;
    /**
     * Written by the listener and by the test and read inside wait conditions; volatile makes each
     * write visible across threads.
     */
    private volatile int reconnecting;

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

    private Activity openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        // A one-element array because the lambda cannot assign a local variable.
        Activity[] next = new Activity[1];
        assertTrue(host.waitFor(() -> {
            try {
                return (next[0] = host.next(login)) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000));
        ((BaseActivity) next[0]).addListener(new CommunicationService.ServerResponseListener() {
            @Override
            public void onServerResponse(ServerResponse response) {
                // Only reconnecting responses are counted; connection changes are ignored.
                if (response.getCode() == ServerResponse.SERVER_RECONNECTING) {
                    reconnecting++;
                }
            }

            @Override
            public void onConnectionChanged(boolean isConnected) {
            }
        });
        return next[0];
    }

    @Test
    public void serverDownShowsProgressWhileTheServiceRetries() throws Exception {
        Activity project = openDashboard();
        View dashboard = project.findViewById(R.id.layout_coordinator);
        View progress = project.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, dashboard.getVisibility());

        server.stop();

        // Within 5 s, the dashboard hides, the progress view shows and the end drawer is locked
        // closed.
        assertTrue(host.waitFor(() -> dashboard.getVisibility() == View.GONE, 5000));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) project.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.END));

        // Each poll advances the main looper's clock by 1 s so the service's delayed retries can
        // run; two must happen within 10 s.
        assertTrue(host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return reconnecting >= 2;
        }, 10000));
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void retryRequestedLongAfterTheLastAttemptReconnectsAtOnce() throws Exception {
        Activity project = openDashboard();
        server.stop();
        assertTrue(host.waitFor(() -> reconnecting >= 1, 10000));
        // that attempt fails at once; the service's next own attempt then waits 10 s on the looper's clock
        host.waitFor(() -> false, 1000);
        Thread.sleep(8000);
        reconnecting = 0;

        // as the connection error's retry does
        project.startService(new Intent(project, CommunicationService.class).setAction("com.zenbefen.android.service.RECONNECT"));
        // host.run lets the started service handle the intent; exactly one attempt must follow at
        // once.
        host.run();
        assertEquals(1, reconnecting);
    }
}
