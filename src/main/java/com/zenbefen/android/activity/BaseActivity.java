/*
 * Base class for the app's screens that binds to CommunicationService from onStart to onStop and
 * relays its connection and server callbacks to listeners queued on the activity. While resumed it
 * registers a prioritized receiver that turns notification broadcasts into a vibrating sound
 * dialog, and a "connect_progress" dialog is shown while the app is not connected and hidden on
 * connect. Every setContentView variant installs the toolbar. The current theme is applied to the
 * toolbar and status bar after onCreate and again on each resume. Subclasses opt in or out through
 * overridable hooks such as needsService, usesAppState and shouldShowConnectProgress.
 */
package com.zenbefen.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbefen.android.AppLog;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.dialog.NotificationSoundDialog;
import com.zenbefen.android.dialog.ProgressDialogFragment;
import com.zenbefen.android.utils.BitmapUtil;
import com.zenbefen.android.utils.DeviceUtils;
import com.zenbefen.android.utils.UiUtil;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;

import java.util.concurrent.LinkedBlockingQueue;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity
        implements CommunicationService.ServerResponseListener {


    /**
     * Set in onServiceConnected and cleared on disconnect and in onStop; while null, sendAction
     * falls back to starting the service with the action.
     */
    protected CommunicationService.ServiceBinder service;

    /**
     * Registered in onResume and unregistered in onPause, so only a resumed activity reacts to
     * these broadcasts.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions reach this receiver only when a subclass adds them in
            // configureReceiverFilter, and they go to onNotificationReceived.
            if ("com.zenbefen.android.NOTIFICATION".equals(intent.getAction())) {
                String message = intent.getStringExtra("message");
                // Defaults to -1 when the extra is absent, and that value is passed on to
                // getNotificationUri unchanged.
                int projectId = intent.getIntExtra("projectId", -1);
                if (!TextUtils.isEmpty(message)) {
                    showNotificationDialog(message, projectId);
                }

                // Aborts even when the message is empty, so an ordered broadcast never reaches
                // receivers ranked below this filter's priority of 100.
                abortBroadcast();
            } else {
                onNotificationReceived(intent);
            }
        }
    };

    /**
     * The iterator of a LinkedBlockingQueue is weakly consistent, so a listener may add or remove
     * listeners during dispatch without a ConcurrentModificationException; adding one listener
     * twice makes it get each callback twice.
     */
    private final LinkedBlockingQueue<CommunicationService.ServerResponseListener> listeners = new LinkedBlockingQueue<>();

    protected Toolbar toolbar;
    /**
     * Integer.MIN_VALUE means no tint is set, so onPrepareOptionsMenu leaves icons unchanged.
     */
    protected int menuIconColor = Integer.MIN_VALUE;
    /**
     * True only between onResumeFragments and onPause; it keeps onServiceConnected from showing
     * the dialog before fragments are resumed.
     */
    protected boolean fragmentsResumed = false;

    private boolean serviceBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            BaseActivity.this.service = (CommunicationService.ServiceBinder) binder;
            // Registering here covers the first bind, because onResume ran while service was still
            // null and skipped addListener.
            BaseActivity.this.service.addListener(BaseActivity.this);

            onServiceReady(BaseActivity.this.service);

            ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
            // If binding finished before onResumeFragments, that method shows the dialog instead,
            // so the fragmentsResumed check keeps it from being shown twice.
            if (shouldShowConnectProgress() && !app.isConnected() && service != null && fragmentsResumed) {
                showConnectProgress();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
        }
    };

    //------------ for services ------------------

    protected boolean needsService() {
        return true;
    }

    protected void showConnectProgress() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction progressBarFragmentTransaction = fragmentManager.beginTransaction();

        // Removing the old tagged dialog in the same transaction that shows the new one leaves at
        // most one "connect_progress" dialog.
        Fragment connectProgressDialog = fragmentManager.findFragmentByTag("connect_progress");
        if (connectProgressDialog != null) {
            progressBarFragmentTransaction.remove(connectProgressDialog);
        }

        new ProgressDialogFragment()
                .show(progressBarFragmentTransaction, "connect_progress");
    }

    protected void hideConnectProgress() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment connectProgressDialog = fragmentManager.findFragmentByTag("connect_progress");
        if (connectProgressDialog != null) {
            FragmentTransaction progressBarFragmentTransaction = fragmentManager.beginTransaction();
            progressBarFragmentTransaction.remove(connectProgressDialog);
            // Allows state loss because this runs from onConnectionChanged, a service callback
            // that is not tied to the activity's save state.
            progressBarFragmentTransaction.commitAllowingStateLoss();
        }
    }

    protected boolean shouldShowConnectProgress() {
        return true;
    }

    //------------------- Theme -----------------------

    public AppTheme getAppTheme() {
        return ThemeManager.getInstance().getCurrentTheme();
    }

    //--------------- Status bar -----------------

    protected void applyStatusBarColor(int color, boolean lightStyle) {
        // setStatusBarColor needs API 21, and the bar background flag must be set and the
        // translucent flag cleared for the color to be drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The bar gets a darkened copy of the color, not the color itself.
            window.setStatusBarColor(BitmapUtil.darkenColor(color));

            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23.
            if (Build.VERSION.SDK_INT >= 23) {
                View v = getWindow().getDecorView();
                if (lightStyle) {
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    // Zero clears every system UI flag on the decor view, not only the light
                    // status bar flag.
                    v.setSystemUiVisibility(0);
                }
            }
        }
    }

    //--------------------- Notifications ---------------------------

    /**
     * Adds custom actions to the notification receiver filter.
     *
     * @param filter the receiver filter to add actions to
     */
    protected void configureReceiverFilter(IntentFilter filter) {
    }

    /**
     * Handles a received broadcast whose action is not the notification action.
     *
     * @param intent the intent received
     */
    protected void onNotificationReceived(Intent intent) {
    }

    /**
     * Replaces any "notif_dialog" already showing and vibrates each time, so repeated broadcasts
     * stack no dialogs.
     */
    protected void showNotificationDialog(String text, int projectId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment notifDialog = fragmentManager.findFragmentByTag("notif_dialog");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (notifDialog != null) {
            ft.remove(notifDialog);
        }

        DeviceUtils.vibrate(this);

        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        NotificationSoundDialog.newInstance(text, app.getNotificationUri(projectId))
                .show(ft, "notif_dialog");
    }

    //------------------ Menu icons ---------------------------

    protected void setMenuIconColor(int color) {
        this.menuIconColor = color;
    }

    //---------------- Service logic ----------------

    protected void onServiceReady(CommunicationService.ServiceBinder service) {
    }

    public void addListener(CommunicationService.ServerResponseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CommunicationService.ServerResponseListener listener) {
        listeners.remove(listener);
    }

    /**
     * When not bound, the action is handed to the service through a static start call with this
     * activity as context.
     */
    protected void sendAction(ServerAction action) {
        if (service != null) {
            service.sendAction(action);
        } else {
            CommunicationService.startSendAction(this, action);
        }
    }

    /**
     * Listeners are told first; the progress dialog is only hidden here and never shown on
     * disconnect.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        for (CommunicationService.ServerResponseListener listener : listeners) {
            listener.onConnectionChanged(connected);
        }

        if (connected) {
            hideConnectProgress();
        }
    }

    @Override
    public void onServerResponse(ServerResponse message) {
        for (CommunicationService.ServerResponseListener listener : listeners) {
            listener.onServerResponse(message);
        }
    }

    //------------------------ Base callbacks ------------------------------

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to views inflated
        // in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared first so a service connection arriving while paused does not show the progress
        // dialog.
        fragmentsResumed = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is logged rather than rethrown.
        try {
            unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            AppLog.logError("AbstractActivity", "unregisterReceiver", e);
        }

        if (usesAppState()) {
            setAppBackground();
        }

        if (needsService() && service != null) {
            service.removeListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Subclasses add actions before the priority is set; priority 100 orders this receiver for
        // ordered broadcasts.
        IntentFilter filter = new IntentFilter("com.zenbefen.android.NOTIFICATION");
        configureReceiverFilter(filter);
        filter.setPriority(100);
        registerReceiver(notificationReceiver, filter);

        if (usesAppState()) {
            setAppForeground();
        }

        // Re-registers on later resumes while still bound; the first registration comes from
        // onServiceConnected.
        if (needsService() && service != null) {
            service.addListener(this);
        }

        // Applied on every resume, so a theme changed while this activity was paused shows when it
        // returns.
        applyToolbarTheme();
        applyWindowTheme();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (needsService()) {
            ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
            // On the first resume after onStart, binding is usually still pending and service is
            // null, so onServiceConnected shows the dialog instead.
            if (shouldShowConnectProgress() && !app.isConnected() && service != null) {
                showConnectProgress();
            }
        }

        fragmentsResumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (needsService()) {
            Intent intent = new Intent(this, CommunicationService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the result records
            // whether unbindService is needed in onStop.
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (service != null) {
            service.removeListener(this);
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            // Cleared here because onServiceDisconnected is not called when the activity unbinds
            // itself.
            service = null;
        }
    }

    protected boolean usesAppState() {
        // Defaults to false, so only subclasses that opt in change the application's background
        // flag.
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant looks up the toolbar again, so toolbar reflects the current
        // layout.
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initToolbar();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the toolbar installed by setContentView exists when the theme is
        // applied.
        applyTheme();
    }

    protected void applyTheme() {
        applyToolbarTheme();
        applyWindowTheme();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (menuIconColor != Integer.MIN_VALUE) {
            int n = menu.size();
            for (int index = 0; index < n; index++) {
                MenuItem menuItem = menu.getItem(index);
                Drawable drawable = menuItem.getIcon();

                if (drawable != null) {
                    // mutate gives this item its own drawable state, so the tint does not spread
                    // to other users of the same icon resource.
                    drawable.mutate();
                    drawable.setColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // Always returns true, so the menu is shown whether or not icons were tinted.
        return true;
    }

    //---------------- Toolbar and toolbar title ---------------------

    @Override
    public void setTitle(int titleId) {
        // With a toolbar, titles go to its title TextView, because initToolbar turns off the
        // action bar's own title.
        if (toolbar == null) {
            super.setTitle(titleId);
        } else {
            final String title = getString(titleId);
            setToolbarTitle(toolbar, title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (toolbar == null) {
            super.setTitle(title);
        } else {
            setToolbarTitle(toolbar, title);
        }
    }

    protected static void setToolbarTitle(final Toolbar toolbar, CharSequence title) {
        final TextView tvTitle = (TextView) toolbar.findViewById(AppResources.ViewIds.toolbar_title);
        // If the toolbar has no view with toolbar_title id, the title is dropped silently.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
            setupToolbar(toolbar);
            // Runs after setupToolbar so the activity label reaches a title view that an override
            // may have just added.
            setTitle(getTitle());
        }
    }

    protected void setupToolbar(Toolbar toolbar) {
        UiUtil.addToolbarTitle(toolbar);
    }

    /**
     * Has no effect if called before setContentView, since toolbar is still null then.
     */
    protected void setupBackNavigation() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(AppResources.DrawableIds.ic_arrow_left);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    //---------------------- State -----------------------------

    protected void setAppForeground() {
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        app.setInBackground(false);
    }

    protected void setAppBackground() {
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        app.setInBackground(true);
    }

    //---------------- Theme ------------------------------

    protected void applyToolbarTheme() {
        AppTheme appTheme = getAppTheme();
        if (appTheme != null && toolbar != null) {
            // Restyles the toolbar's current title with the theme; nothing happens when either the
            // theme or the toolbar is missing.
            UiUtil.setToolbarTitle(toolbar, toolbar.getTitle(), false, appTheme);
        }
    }

    protected void applyWindowTheme() {
        AppTheme appTheme = getAppTheme();
        if (appTheme != null) {
            // The primary color becomes the status bar color after darkening, and isLight picks
            // dark status bar icons on API 23 and above.
            applyStatusBarColor(appTheme.getPrimaryColor(), appTheme.isLight());
        }
    }

}
