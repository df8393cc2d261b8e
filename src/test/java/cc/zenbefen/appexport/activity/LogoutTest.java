package cc.zenbefen.appexport.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbefen.android.ZenbefenBaseApp;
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

/** Log out from the project screen's menu, after confirming, back to the start screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogoutTest {

    private static final String EMAIL = "me@example.com";

    private StandInServer server;
    private RobolectricHost host;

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

    /**
     * Like waitForNext, but fails the test when the login screen starts no activity within 20
     * seconds, instead of returning null.
     */
    private Activity openDashboard() throws Exception {
        Activity login = host.logIn(EMAIL, "secret");
        Activity[] next = new Activity[1];
        assertTrue(host.waitFor(() -> {
            try {
                return (next[0] = host.next(login)) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000));
        return next[0];
    }

    @Test
    public void logoutFromTheProjectMenuReturnsToTheStartScreen() throws Exception {
        ProjectActivity project = (ProjectActivity) openDashboard();

        Toolbar toolbar = project.findViewById(R.id.toolbar);
        // True only when the menu has an item with that id and its action was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0));
        // Runs the main looper so the confirmation dialog fragment is added before it is looked up
        // by tag.
        host.run();
        DialogFragment confirm = (DialogFragment) project.getSupportFragmentManager().findFragmentByTag("confirm_logout_dialog");
        ((MaterialDialog) confirm.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.run();

        // next() starts the activity the project screen asked for and, since the project screen is
        // finishing, destroys it.
        assertTrue(host.next(project) instanceof StartActivity);
        assertTrue(project.isFinishing());
        assertTrue(((ZenbefenBaseApp) project.getApplication()).getUser().isNotLogged());
    }
}
