/*
 * Checks where a project's push message ends up, depending on whether a project screen is open.
 * Each test builds the data map of a Firebase message, with the project id under "dashId" and the
 * text under "body", and passes it to FirebaseMessagingService.deliver. When a logged-in project
 * screen is open, the text must appear in a dialog fragment tagged "notif_dialog" and no system
 * notification may be posted. When no screen is open, the shadow NotificationManager must hold a
 * notification under id 1 that shows the text and whose content intent targets ProjectActivity.
 */
package com.zenbefen.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zenbefen.android.utils.AuthUtils;
import com.zenbefen.server.StandInServer;

import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.esppromon.R;
import cc.zenbefen.appexport.start.RobolectricHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A project's push message, delivered as Firebase delivers it and shown by the build's NotificationWorker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationJobsTest {

    private static final String EMAIL = "me@example.com";

    /**
     * Ids travel as decimal strings, so project 1 becomes "1". host.run() comes after deliver, not
     * before, so the checks that follow see what the delivery set in motion.
     */
    private static void push(RobolectricHost host, int projectId, String message) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("dashId", String.valueOf(projectId));
        data.put("body", message);
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), data);
        host.run();
    }

    /**
     * A depth-first walk that returns true at the first TextView whose text equals the given text
     * exactly; "Door open!" would not match "Door open". A leaf that is not a TextView gives
     * false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void messageOnTheOpenProjectScreenShowsADialog() throws Exception {
        // The port comes from the app's resources, so the server listens where the app connects
        // without the test repeating the number.
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        StandInServer server = new StandInServer(port, new File(StandInServer.DEFAULT_PROFILE));
        server.start();
        RobolectricHost host = new RobolectricHost();
        try {
            // The server stores the hash from AuthUtils.hashPassword, salted with the email, while
            // logIn gets the plain password, so the app has to hash it the same way for the login
            // to succeed.
            server.addAccount(EMAIL, AuthUtils.hashPassword("secret", EMAIL));
            Activity login = host.logIn(EMAIL, "secret");
            // The activity that follows the login screen is the open project screen that should
            // receive the message.
            Activity project = host.waitForNext(login);

            push(host, 1, "Door open");

            // The dialog is looked up by its fragment tag on the open activity, so a dialog shown
            // under another tag or on another activity fails the assertNotNull.
            DialogFragment dialog = (DialogFragment) ((AppCompatActivity) project).getSupportFragmentManager()
                    .findFragmentByTag("notif_dialog");
            assertNotNull(dialog);
            assertTrue(shows(dialog.getDialog().getWindow().getDecorView(), "Door open"));
            NotificationManager manager = (NotificationManager) project.getSystemService(Context.NOTIFICATION_SERVICE);
            // A size of 0 means the message was shown only in the dialog and no system
            // notification was posted.
            assertEquals(0, shadowOf(manager).size());
        } finally {
            // The host is closed before the server stops, and both run in finally, so a failed
            // assertion still frees the port for the next test.
            host.close();
            server.stop();
        }
    }

    @Test
    public void messageWithNoScreenOpenIsASystemNotificationThatOpensTheProject() throws Exception {
        // No server, no login and no activity here, so nothing is on screen when the message
        // arrives.
        RobolectricHost host = new RobolectricHost();
        try {
            push(host, 1, "Door open");

            Context app = RuntimeEnvironment.getApplication();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals("Door open", shadowOf(notification).getContentText().toString());
            // The saved intent is the Intent wrapped in the notification's PendingIntent; its
            // component class says which screen a tap opens.
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ProjectActivity.class.getName(), opens.getComponent().getClassName());
        } finally {
            host.close();
        }
    }
}
