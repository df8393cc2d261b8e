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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.SubscriberMethod;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric, the app's host here: grants the install-time (normal) permissions that
 * the manifest asks for, creates the services the manifest declares and
 * hands their binders to bindService, delivers the intents the app starts services with, starts the activities
 * the app asks for over the one that asked (paused and stopped), hands a finished activity's result to the one that
 * asked for it and resumes the activity below, lets EventBus reach the app's anonymous subscribers, runs the main
 * looper, and saves what an activity shows to a PNG file.
 */
public final class RobolectricHost {

    /** Android's normal permissions among those the app asks for: granted at install, without asking the user. */
    private static final List<String> INSTALL_TIME_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The activities that run, the one on top last. */
    private final Map<Activity, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    /** Each activity started for a result, with the activity that waits for it. */
    private final Map<Activity, Activity> resultTargets = new HashMap<>();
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
                // Each declared service is created once, up front, and its binder is registered so
                // that bindService finds it.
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
     * Starts the activity that {@code from} asked for next, or returns null. {@code from} is paused before and stopped
     * after, as Android does; if it has finished, it is destroyed instead, and if it waits for a result, it gets one
     * when the new activity finishes.
     */
    public Activity next(Activity from) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        if (request == null) {
            return null;
        }
        // The same start is also queued as a plain started activity; it is taken from that queue
        // too, so it is not handled twice.
        shadowOf(from).getNextStartedActivity();
        // An activity that has finished leaves the stack here; otherwise it stays below the new
        // one.
        ActivityController<? extends Activity> previous = from.isFinishing() ? activities.remove(from) : activities.get(from);
        if (previous != null) {
            previous.pause();
        }
        Activity next = start(request.intent);
        // A negative request code means a plain start. A finishing caller gets no result.
        if (request.requestCode >= 0 && !from.isFinishing()) {
            resultTargets.put(next, from);
        }
        if (previous != null) {
            if (from.isFinishing()) {
                previous.stop().destroy();
            } else {
                previous.stop();
            }
            // Runs what the stop posted.
            run();
        }
        return next;
    }

    /**
     * Ends each activity that has finished and started none of the app's: its result goes to the activity that asked
     * for it, and the activity below is restarted and resumed, as Android does.
     */
    private void endFinishedActivities() {
        Activity finished;
        Intent started;
        // Stops while one of the app's activity starts is waiting, so that next handles it first.
        // Starts without a component do not block.
        while (((started = shadowOf(app).peekNextStartedActivity()) == null || started.getComponent() == null)
                && (finished = topFinished()) != null) {
            // Copied before the removal, to find which activity was directly below the finished
            // one.
            List<Activity> running = new ArrayList<>(activities.keySet());
            ActivityController<? extends Activity> controller = activities.remove(finished);
            controller.pause();
            Activity target = resultTargets.remove(finished);
            // Only a finished top activity uncovers the one below; a finished activity lower down
            // leaves the top as it is.
            ActivityController<? extends Activity> below = running.size() > 1 && running.get(running.size() - 1) == finished
                    ? activities.get(running.get(running.size() - 2)) : null;
            if (below != null) {
                // The order is restart, then the result, then resume, so the result arrives before
                // the waiting activity resumes.
                below.restart();
            }
            if (target != null && activities.containsKey(target)) {
                shadowOf(target).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            if (below != null) {
                below.resume();
            }
            controller.stop().destroy();
            // Each end is run through the looper, so a finish that the result posts is found on
            // the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Activity topFinished() {
        Activity top = null;
        // The last match in insertion order is the highest on the stack.
        for (Activity activity : activities.keySet()) {
            if (activity.isFinishing()) {
                top = activity;
            }
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible.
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
            Intent intent = new Intent().setComponent(component);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, controller.get().onBind(intent));
            services.put(name, controller);
        }
        return controller;
    }

    /**
     * Android's runtime lets reflection call a public method whatever class declares it, so EventBus reaches the
     * subscriber methods of the app's anonymous subscribers; the JVM that Robolectric runs on wants them opened.
     */
    @SuppressWarnings("unchecked")
    private static void openEventSubscribers() throws Exception {
        EventBus bus = EventBus.getDefault();
        Field byType = EventBus.class.getDeclaredField("subscriptionsByEventType");
        byType.setAccessible(true);
        Field method = SubscriberMethod.class.getDeclaredField("method");
        method.setAccessible(true);
        // The bus is the lock that EventBus's register and unregister take, so the map does not
        // change during the loop.
        synchronized (bus) {
            for (List<?> subscriptions : ((Map<?, List<?>>) byType.get(bus)).values()) {
                for (Object subscription : subscriptions) {
                    Field subscriberMethod = subscription.getClass().getDeclaredField("subscriberMethod");
                    subscriberMethod.setAccessible(true);
                    ((Method) method.get(subscriberMethod.get(subscription))).setAccessible(true);
                }
            }
        }
    }

    /**
     * Delivers the started services' intents, opens the event subscribers, runs what is queued on the main looper and
     * ends finished activities.
     */
    public void run() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each delivery gets the next start id: 1, 2, 3 and so on across all services.
            service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
        }
        // Done on every run, because subscribers may have registered since the last one.
        openEventSubscribers();
        shadowOf(Looper.getMainLooper()).idle();
        endFinishedActivities();
    }

    /** Runs the app, its network threads included, until the condition holds or the time is up. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            run();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep lets background threads progress, and idleFor moves the looper's
            // clock by the same 20 ms so that delayed posts come due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // Checked once more after time runs out.
        return condition.getAsBoolean();
    }

    /** Ends the app as the user does who leaves it: its activities, top first, then its services; runs what that posts. */
    public void close() throws Exception {
        List<ActivityController<? extends Activity>> running = new ArrayList<>(activities.values());
        for (int i = running.size() - 1; i >= 0; i--) {
            (i == running.size() - 1 ? running.get(i).pause().stop() : running.get(i)).destroy();
        }
        activities.clear();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        // A real pause, so that work other threads post during teardown reaches the looper before
        // it idles.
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
                // next takes the request it finds, so it is polled until it returns an activity.
                // Checked exceptions are wrapped because the supplier cannot throw them.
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
        // At least 1x1, because createBitmap rejects a width or height of zero, as an unlaid-out
        // view has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
