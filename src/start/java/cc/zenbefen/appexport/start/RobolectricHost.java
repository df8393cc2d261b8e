package cc.zenbefen.appexport.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cc.zenbefen.appexport.esppromon.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric, the app's host here: grants the install-time (normal) permissions that
 * the manifest asks for, creates the services the manifest declares and
 * hands their binders to bindService, delivers the intents the app starts services with, starts the activities
 * the app asks for, runs the main looper, and saves what an activity shows to a PNG file.
 */
public final class RobolectricHost {

    /** Android's normal permissions among those the app asks for: granted at install, without asking the user. */
    private static final List<String> INSTALL_TIME_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();
    private int startId;

    public RobolectricHost() throws Exception {
        PackageManager packageManager = app.getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        for (String permission : info.requestedPermissions) {
            if (INSTALL_TIME_PERMISSIONS.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        if (info.services != null) {
            for (ServiceInfo serviceInfo : info.services) {
                service(serviceInfo.name);
            }
        }
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        return start(intent.setClassName(app, launcher.activityInfo.name));
    }

    /**
     * Starts the activity that {@code from} asked for last, or returns null. A {@code from} that has finished is
     * paused before and stopped and destroyed after, as Android does.
     */
    public Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        ActivityController<? extends Activity> finished = from.isFinishing() ? activities.remove(from) : null;
        if (finished != null) {
            finished.pause();
        }
        Activity next = start(intent);
        if (finished != null) {
            finished.stop().destroy();
            run();
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.put(controller.get(), controller);
        run();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(String name) throws Exception {
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
            ComponentName component = new ComponentName(app, name);
            shadowOf(app).setComponentNameAndServiceForBindService(component,
                    controller.get().onBind(new Intent().setComponent(component)));
            services.put(name, controller);
        }
        return controller;
    }

    /** Delivers the started services' intents and runs what is queued on the main looper. */
    public void run() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app, its network threads included, until the condition holds or the time is up. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            run();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }

    /** Ends the app's services, as Android does when the app's process ends, and runs what their ending posts. */
    public void close() throws Exception {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher, as the user does: taps Log In, types the account and taps Log In; returns the login screen. */
    public Activity logIn(String email, String password) throws Exception {
        Activity start = launch();
        start.findViewById(R.id.login_button).performClick();
        Activity login = next(start);
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Runs the app until {@code from} asks for another activity (20 s at most), and starts it; null if it asks for none. */
    public Activity waitForNext(Activity from) throws Exception {
        Activity[] next = new Activity[1];
        waitFor(() -> {
            try {
                return (next[0] = next(from)) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000);
        return next[0];
    }

    /** Draws what the activity shows into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
