/*
 * Runs the app's network service. It owns one socket transport to the server and at most one
 * Bluetooth serial or BLE transport per project, routes outgoing ServerActions to one of them, and
 * turns incoming packets into ServerResponses for bound listeners. Transport callbacks, network
 * broadcasts and connection changes are posted to a ServiceHandler, so decoding, retries and
 * reconnects run one message at a time on the handler's looper. onCreate must run before anything
 * else, because it builds the handler and the main transport that the other methods use.
 * Reconnects are throttled through lastReconnectTime and a reconnect runnable delayed by 10000 ms.
 * A billing client created after login consumes in-app purchases and reports each one as an
 * AddEnergyAction.
 */
package com.zenbefen.android.communication;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zenbefen.android.AppLog;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.handlers.ActionHandlerFactory;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.ble.DfRobotTransport;
import com.zenbefen.android.communication.transport.ble.LightBlueBeanTransport;
import com.zenbefen.android.communication.transport.bluetooth.BluetoothTransport;
import com.zenbefen.android.communication.transport.socket.SocketTransport;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.CombinedResponse;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ForwardAction;
import com.zenbefen.android.model.protocol.action.ForwardHardwareAction;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.protocol.action.device.GetDevicesAction;
import com.zenbefen.android.model.protocol.action.project.AddPushAction;
import com.zenbefen.android.model.protocol.action.user.AddEnergyAction;
import com.zenbefen.android.model.protocol.action.user.FacebookLoginAction;
import com.zenbefen.android.model.protocol.action.user.GetEnergyAction;
import com.zenbefen.android.model.protocol.action.user.GetServerAction;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.RegisterAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;
import com.zenbefen.android.model.protocol.action.widget.DeviceSelectorUpdateAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;
import com.zenbefen.android.model.protocol.response.GetGraphDataResponse;
import com.zenbefen.android.model.protocol.response.GetSuperGraphDataResponse;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Notification;
import com.zenbefen.android.model.widget.other.Bluetooth;
import com.zenbefen.android.notifications.FirebaseUtil;
import com.zenbefen.android.utils.DeviceUtils;
import com.zenbefen.android.utils.HardwareConstants;
import com.zenbefen.android.utils.ResponseCodeNames;
import com.zenbefen.android.utils.ServerUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound clients use it through ServiceBinder. Other components start it with SEND, LOGIN, REGISTER
 * or RECONNECT intents, which onStartCommand handles.
 */
public final class CommunicationService extends Service {

    private static final Logger LOG = LoggerFactory.getLogger(CommunicationService.class.getSimpleName());

    /**
     * Per-action-id lookup: getHandler(actionId) supplies the object whose handle, handleResponse
     * and onActionSent this service calls for that id.
     */
    private final ActionHandlerFactory actionHandlers;
    /**
     * Each callback only posts to the ServiceHandler, so decoding and dispatch happen later on the
     * handler's looper, in posting order. handler must exist before any transport reports
     * anything, and onCreate ensures this by creating it before the main transport.
     */
    private final ResponseListener transportListener = new ResponseListener() {

        @Override
        public void onMessage(final int transportId, MessageBase messageBase) {
            handler.postMessageBase(transportId, messageBase);
        }

        @Override
        public void onResponse(final int transportId, Response response) {
            handler.postResponse(transportId, response);
        }

        @Override
        public void onServerResponse(final int transportId, ServerResponse serverResponse) {
            handler.postServerResponse(transportId, serverResponse);
        }
    };
    /**
     * Reduces a connectivity broadcast to one int: -100 when there is no active network or it is
     * not connected, otherwise the network type from NetworkInfo.getType(). Without the
     * ACCESS_NETWORK_STATE permission nothing is posted at all.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo activeNetworkInfo = application.getConnectivityManager().getActiveNetworkInfo();
                LOG.debug("onReceive activeNetwork = {}", activeNetworkInfo);
                if (activeNetworkInfo == null) {
                    handler.postConnectionState(-100);
                    return;
                }
                boolean isConnected = activeNetworkInfo.isConnected();
                LOG.debug("isConnected = {}", isConnected);
                if (isConnected) {
                    handler.postConnectionState(activeNetworkInfo.getType());
                } else {
                    handler.postConnectionState(-100);
                }
            }
        }
    };

    /**
     * Created in onCreate, which runs on the main thread, so its messages and posted runnables run
     * on the main looper.
     */
    private ServiceHandler handler;

    /**
     * Set by setSkipNextReconnect and by onDestroy, and read in onServerResponse. There it cancels
     * one reconnect that a close, timeout or connect-exception status would cause, and then clears
     * itself. It is volatile so that a write from another thread is seen by the handler thread.
     */
    private volatile boolean skipNextReconnect = false;
    // Transport - related
    private int transportIdCounter = 0;
    /**
     * Id of mainTransport. A packet carrying any other transport id is treated as coming from a
     * local project transport.
     */
    private int mainTransportId;
    // Main server connection
    private SocketTransport mainTransport;
    /**
     * Every transport, the main one included, keyed by id. A reply's transport is found here so it
     * can hand back the pending action.
     */
    private SparseArray<Transport> transportsById = new SparseArray<>();
    /**
     * At most one local transport per project id. A BLE lookup replaces a cached serial transport,
     * and a serial lookup replaces a cached BLE one. onDestroy disconnects these before the main
     * transport.
     */
    private SparseArray<Transport> projectTransports = new SparseArray<>();
    /**
     * Reverse map from local transport id to project id. Lookups default to -1 for ids not in it,
     * such as the main transport's.
     */
    private SparseIntArray transportProjectIds = new SparseIntArray();
    private ServiceBinder binder = new ServiceBinder();
    /**
     * Wall-clock time of the last login attempt in reconnect. Timeout statuses and RECONNECT
     * intents reconnect at once only when more than 8000 ms have passed since then.
     */
    private long lastReconnectTime = 0;
    /**
     * Always the same instance, so a single removeCallbacks clears every pending post of it before
     * a new one is scheduled.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            reconnectNow();
        }
    };
    /**
     * Receives refreshed push tokens through LocalBroadcastManager on the FCM_REFRESH action.
     * Intents without a "token" extra are ignored.
     */
    private final BroadcastReceiver fcmRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String extra = intent.getStringExtra("token");
            if (extra != null) {
                onFCMTokenReceived(extra);
            }
        }
    };
    /**
     * Partial wake lock. It stays null when the WAKE_LOCK permission is missing or no PowerManager
     * is available. acquireWakeLock and releaseWakeLock check isHeld, so a second acquire does
     * nothing and release runs only while the lock is held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Last known push token. Both the refresh broadcast and each Firebase read in
     * registerPushToken replace it.
     */
    private String fcmToken;
    /**
     * Filled lazily by getUniqueId.
     */
    private String uniqueId;
    /**
     * Non-null only between initBillingClient and endBillingConnection.
     */
    private BillingClient billingClient;
    public ZenbefenBaseApp application;
    public ProjectCache projectCache;

    /**
     * The action handler table is built here because the field is final. Anything that needs a
     * Context waits for onCreate.
     */
    public CommunicationService() {
        super();
        actionHandlers = new ActionHandlerFactory();
    }

    /**
     * Picks the device id sent with a forwarded action. A serial transport uses the project's
     * BLUETOOTH device and a BLE transport its BLE device. Any other transport, or a missing
     * device, gives 0.
     */
    private int getDeviceId(Transport transport, Project project) {
        Device device = null;
        if (transport instanceof BluetoothTransport) {
            device = project.getDeviceByConnectionType(ConnectionType.BLUETOOTH);
        } else if (transport instanceof com.zenbefen.android.communication.transport.ble.BluetoothTransport) { // If not serial then BLE
            device = project.getDeviceByConnectionType(ConnectionType.BLE);
        }
        return device == null ? 0 : device.getId();
    }

    /**
     * Handles a message read by any transport. The transport gives back the pending ServerAction
     * that matches the action id and message id. The handler for that id then parses the body, and
     * the result is dispatched to listeners. A message from a local transport whose id passes
     * isForwardAction is also re-sent to the server, but only for an active project.
     */
    private void onPacketReceived(int transportId, MessageBase messageBase) {
        int messageId = messageBase.getMessageId();
        byte actionId = messageBase.getActionId();
        String value = messageBase.getBody();
        LOG.debug("onPacketReceived messageId = {}, actionId = {}, value = {}",
                messageId, actionId, value);

        // Obtain ServerAction and notify transport to forget about it
        ServerAction action = null;
        Transport transport = transportsById.get(transportId);
        if (transport != null) {
            // The id is mapped through Action.getSentAction only when the transport is known. For
            // an unknown transport id the raw id goes on to the handler lookup and the forwarding
            // checks.
            actionId = Action.getSentAction(actionId);
            action = transport.takeAction(actionId, messageId);
        }

        LOG.debug("onPacketReceived actionId={} serverAction={}", actionId, action);

        //parse message
        ServerResponse serverResponse = actionHandlers.getHandler(actionId).handle(messageBase, action, this);
        //dispatcher will post response
        if (!(action instanceof GetServerAction)) {
            // This code runs only when the pending action is not a GetServerAction; replies to
            // that action are parsed but neither dispatched nor forwarded. A CombinedResponse is
            // unpacked, so listeners get each inner response in list order and never the wrapper.
            if (serverResponse instanceof CombinedResponse) {
                CombinedResponse response = (CombinedResponse) serverResponse;
                for (ServerResponse innerResponse : response.getResponses()) {
                    binder.dispatchServerResponse(innerResponse);
                }
            } else {
                binder.dispatchServerResponse(serverResponse);
            }

            if (transportId != mainTransportId) { // If from local transport, then forward action to the server too
                if (isForwardAction(actionId)) {
                    // An unknown transport id gives -1 here. The forward is sent only if
                    // getProject returns an active project for the id found.
                    int projectId = transportProjectIds.get(transportId, -1);
                    Project project = application.getProject(projectId);
                    if (project != null && transport != null && project.isActive()) {
                        LOG.debug("onPacketReceived forward projectId={} actionId={} value={}",
                                projectId, actionId, value);
                        // Id 20 is wrapped in a ForwardHardwareAction, and handleSpecialResponse
                        // discards the replies to it. The other forwardable ids travel inside a
                        // ForwardAction that keeps the original id.
                        if (actionId == 20) {
                            sendAction(new ForwardHardwareAction(projectId, getDeviceId(transport, project), value));
                        } else {
                            sendAction(new ForwardAction(actionId, projectId, getDeviceId(transport, project), value));
                        }
                    }
                }
            }
        }
    }

    /**
     * Only action ids 12, 13, 14 and 20 are forwarded from a local transport to the server. Any
     * other id stays local.
     */
    private static boolean isForwardAction(byte actionId) {
        switch (actionId) {
            case 12:
            case 13:
            case 14:
            case 20:
                return true;
        }
        return false;
    }

    /**
     * Handles a status reply. The transport gives back the pending action with this message id,
     * and handleSpecialResponse may consume the reply outright. Otherwise the action's handler
     * builds the ServerResponse, or a bare one holding the raw code is made when no pending action
     * was found, and the result is dispatched to listeners.
     */
    private void onPacketResponse(int transportId, Response readResponse) {
        int messageId = readResponse.getMessageId();
        short responseCode = readResponse.getResponseCode();
        LOG.debug("onPacketResponse messageId={} responseCode={}",
                messageId, application.isOfflineMode() ? ResponseCodeNames.getResponseName(responseCode) : responseCode);

        // Obtain ServerAction and notify transport to forget about it
        ServerAction action = null;

        Transport transport = transportsById.get(transportId);
        if (transport != null) {
            action = transport.takeActionByMessageId(messageId);
        }

        LOG.debug("onPacketResponse serverAction={}", action);

        if (!handleSpecialResponse(responseCode, readResponse, action)) {
            ServerResponse postResponse;
            if (action == null) {
                postResponse = new ServerResponse(messageId, responseCode);
            } else {
                byte actionId = action.getActionId();
                postResponse = actionHandlers.getHandler(actionId).handleResponse(readResponse, action, this);
                // A failed RetryProjectServerAction is sent again while retryCount <
                // maxRetryCount. Starting from 0 with a maximum of 3, the counts go 0→1, 1→2, 2→3,
                // so the action is sent 4 times in all. The failure response is still dispatched
                // after each resend.
                if (action instanceof RetryProjectServerAction && !postResponse.isSuccess()) {
                    RetryProjectServerAction retryAction = (RetryProjectServerAction) action;
                    if (retryAction.getRetryCount() < retryAction.getMaxRetryCount()) {
                        int retryCount = retryAction.getRetryCount();
                        retryAction.setRetryCount(retryCount + 1);
                        sendAction(action);
                    }
                }
            }

            LOG.debug("onPacketResponse postResponse={}", postResponse);

            binder.dispatchServerResponse(postResponse);
        }
    }

    /**
     * Acts on the int posted by networkReceiver. With no network and the app not on, the service
     * stops itself. With any network it calls reconnectNow if the main transport is not running,
     * which skips the 8000 ms throttle used elsewhere.
     */
    private void onConnectionStateChanged(int connectionState) {
        LOG.debug("onConnectionStateChanged: state={} isRunning={} isActive={}",
                connectionState, mainTransport.running, application.userStore.isActive());
        if (connectionState == -100) { // NO NETWORK AVAILABLE
            if (!application.isAppOn()) {
                LOG.debug("STOP SELF on ConnectionStateEvent");
                stopSelf();
            }
        } else { // NETWORK AVAILABLE
            if (!mainTransport.running) {
                reconnectNow();
            }
        }
    }

    /**
     * Stores the broadcast token, then re-registers push for every project in sorted order.
     * registerPushToken reads the token from Firebase again and overwrites this field.
     */
    private void onFCMTokenReceived(String token) {
        LOG.debug("onFCMTokenReceived");
        this.fcmToken = token;
        for (Project project : application.getSortedProjects()) {
            registerPushToken(project);
        }
    }

    /**
     * Logs in again over the main transport, but only for a logged-in user who is not revoked;
     * otherwise it does nothing. With no network it reports INTERNET_NOT_AVAILABLE and schedules a
     * retry in 10000 ms. With a network it cancels any pending retry, stamps lastReconnectTime and
     * sends one login action, chosen as Facebook token, shared token, or login and password. Each
     * path checks its verify method first and reports USER_NOT_AUTHENTICATED instead of sending
     * when the check fails.
     */
    private void reconnect(boolean immediate) {
        ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
        User user = app.getUser();
        if (!user.isNotLogged() && user.logged) {
            if (!user.revoked) {
                if (!DeviceUtils.isNetworkAvailable(this)) {
                    LOG.debug("reconnect: delayed");
                    AppLog.logStackTrace(LOG);
                    ServerResponse serverResponse = new ServerResponse(-100, ServerResponse.INTERNET_NOT_AVAILABLE);
                    // Sent through transportListener rather than the binder, so onServerResponse
                    // handles it later on the handler's looper as a status with message id -100.
                    transportListener.onServerResponse(mainTransport.getTransportId(), serverResponse);
                    handler.postDelayed(reconnectRunnable, 10000L);
                } else {
                    //cancel reconnect runnable if it scheduled
                    handler.removeCallbacks(reconnectRunnable);
                    if (immediate) {
                        // Sent straight to the binder, because onServerResponse's -100 filter
                        // drops SERVER_RECONNECTING. Only forced reconnects announce it; LOGIN
                        // intents pass immediate=false.
                        binder.dispatchServerResponse(new ServerResponse(-100, ServerResponse.SERVER_RECONNECTING));
                    }
                    LOG.debug("reconnect: relogin");
                    lastReconnectTime = System.currentTimeMillis();

                    if (!TextUtils.isEmpty(user.facebook)) {
                        // The SDK is initialized on demand, before the current access token is
                        // read.
                        if (!FacebookSdk.isInitialized()) {
                            FacebookSdk.sdkInitialize(getApplicationContext());
                        }
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        if (accessToken == null) {
                            // A missing Facebook token reports FACEBOOK_NOT_ALLOWED. A token that
                            // fails verify reports USER_NOT_AUTHENTICATED instead.
                            binder.dispatchServerResponse(new ServerResponse(0, ServerResponse.FACEBOOK_NOT_ALLOWED, (byte) 2));
                        } else if (FacebookLoginAction.verify(user.login, accessToken.getToken())) {
                            sendAction(new FacebookLoginAction(user.login, accessToken.getToken()));
                        } else {
                            binder.dispatchServerResponse(new ServerResponse(0, ServerResponse.USER_NOT_AUTHENTICATED, (byte) 2));
                        }
                    } else if (user.isShared()) {
                        if (ShareLoginAction.verify(user.login, user.sharedToken)) {
                            // Shared logins also carry the value from getUniqueId().
                            sendAction(new ShareLoginAction(user.login, user.sharedToken, getUniqueId()));
                        } else {
                            binder.dispatchServerResponse(new ServerResponse(0, ServerResponse.USER_NOT_AUTHENTICATED, (byte) 2));
                        }
                    } else {
                        if (LoginAction.verify(user.login, user.password)) {
                            // Password logins also carry the app name from the application object.
                            sendAction(new LoginAction(user.login, user.password, app.getAppName()));
                        } else {
                            binder.dispatchServerResponse(new ServerResponse(0, ServerResponse.USER_NOT_AUTHENTICATED, (byte) 2));
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends and drops the billing client. A failure in endConnection is logged and ignored, so the
     * field is still cleared and initBillingClient can build a fresh client later.
     */
    private void endBillingConnection() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Throwable throwable) {
                AppLog.logError("Billing", "endConnection", throwable);
            }
            billingClient = null;
        }
    }

    /**
     * Forced form of reconnect, which also announces SERVER_RECONNECTING. reconnectRunnable and
     * network-available events use this form.
     */
    private void reconnectNow() {
        reconnect(true);
    }

    /**
     * Runs after each login, and only when the app mode enables billing. The first call builds a
     * client and starts its connection, and purchases are consumed once setup finishes with OK.
     * Later calls consume at once if the client is ready, and leave a client that exists but is
     * not ready alone.
     */
    private void initBillingClient() {
        if (application.getMode().isBillingEnabled()) {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(this)
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, @Nullable List<Purchase> purchases) {
                                LOG.debug("onPurchasesUpdated: responseCode={} purchases={}", responseCode, purchases);
                            }
                        })
                        .build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        // Nothing reconnects the billing client here. A new client is built only
                        // after endBillingConnection has cleared the field.
                        LOG.debug("onBillingServiceDisconnected");
                    }

                    @Override
                    public void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode) {
                        LOG.debug("onBillingSetupFinished: responseCode={}", responseCode);
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            consumeInAppPurchases();
                        }
                    }
                });
            } else if (billingClient.isReady()) {
                consumeInAppPurchases();
            }
        }
    }

    /**
     * Queries each name in batteryLevelNames in order and stops at the first whose result is OK
     * with a non-null purchase list. A null result or a non-OK code moves on to the next name.
     */
    private boolean hasActivePurchases() {
        boolean hasActivePurchases = false;
        for (String itemName : HardwareConstants.batteryLevelNames) {
            Purchase.PurchasesResult itemResult = billingClient.queryPurchases(itemName);
            if (itemResult != null) {
                if (itemResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    if (itemResult.getPurchasesList() != null) {
                        hasActivePurchases = true;
                        break;
                    }
                }
            }
        }
        return hasActivePurchases;
    }

    /**
     * Consumes each in-app purchase the query returns. For each consume that succeeds, it sends an
     * AddEnergyAction with the purchase's order id, developer payload and token. The connection is
     * ended here only when there was nothing to consume; otherwise it stays open for the async
     * callbacks.
     */
    private void consumeInAppPurchases() {
        if (billingClient != null) {
            boolean endBilling = true;
            Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchaseResult != null && purchaseResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                List<Purchase> purchases = purchaseResult.getPurchasesList();
                if (purchases != null) {
                    for (final Purchase purchase : purchases) {
                        LOG.debug("checkBillingForPurchasesAndRelease: purchase={}", purchase);
                        final String purchaseId = purchase.getOrderId();
                        final String userEmail = purchase.getDeveloperPayload();
                        // The amount credited is batteryLevelThresholds[0] for each purchase.
                        final int energyAmount = HardwareConstants.batteryLevelThresholds[0];
                        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken) {
                                LOG.debug("checkBillingForPurchasesAndRelease.onConsumeResponse: responseCode={} purchaseToken={}",
                                        responseCode, purchaseToken);
                                if (responseCode == BillingClient.BillingResponse.OK) {
                                    // Only an OK consume sends AddEnergyAction, so a purchase
                                    // whose consume fails is not credited by this callback.
                                    sendAction(new AddEnergyAction(energyAmount, userEmail, purchaseId, purchaseToken));
                                }
                            }
                        });
                        endBilling = false;
                    }
                }
            }
            if (endBilling) {
                endBillingConnection();
            }
        }
    }

    /**
     * Pre-increment: the first id is 1, taken by the main transport in onCreate, so 0 is never a
     * transport id.
     */
    private int nextTransportId() {
        return ++transportIdCounter;
    }

    /**
     * Returns the project's cached serial transport, or creates one and registers it in all three
     * maps. A BLE transport cached for the same project is replaced in projectTransports. Never
     * returns null.
     */
    @NonNull
    public BluetoothTransport getBluetoothSerialTransport(Project project) {
        int projectId = project.getId();
        Transport transport = projectTransports.get(projectId);
        BluetoothTransport bst;
        if (transport instanceof BluetoothTransport) {
            bst = (BluetoothTransport) transport;
        } else {
            int transportId = nextTransportId();
            bst = new BluetoothTransport(transportId, this);
            transportsById.put(transportId, bst);
            projectTransports.put(projectId, bst);
            transportProjectIds.put(transportId, projectId);
        }
        return bst;
    }

    /**
     * Null when no local transport has been created for the project.
     */
    public Transport getTransportByProjectId(int projectId) {
        return projectTransports.get(projectId);
    }

    /**
     * Chooses where a project action goes. A BLE transport is used when the project has a
     * BLUETOOTH widget and the device supports BLE; otherwise a serial transport is tried when
     * there is a BLUETOOTH_SERIAL widget. Either one is used only if its isActionAllowed accepts
     * the action. Unknown projects, refused actions and projects with neither widget fall back to
     * mainTransport. Looking up a local transport creates and registers it on first use.
     */
    protected Transport selectTransport(ProjectServerAction action) {
        int projectId = action.getProjectId();
        Project project = application.getProject(projectId);
        Transport transport;

        if (project == null) {
            transport = mainTransport;
        } else {
            if (project.containsWidgetType(WidgetType.BLUETOOTH) && DeviceUtils.hasBluetoothLe(this)) {
                com.zenbefen.android.communication.transport.ble.BluetoothTransport bleTransport = getBleTransport(project);
                transport = bleTransport;
                if (transport != null && bleTransport.isActionAllowed(action)) {
                    return transport;
                }
            } else if (project.containsWidgetType(WidgetType.BLUETOOTH_SERIAL)) {
                BluetoothTransport serialTransport = getBluetoothSerialTransport(project);
                transport = serialTransport;
                if (serialTransport.isActionAllowed(action)) {
                    return transport;
                }
            }
            transport = mainTransport;
        }
        return transport;
    }

    /**
     * Cancels any pending reconnect, marks the connection up and turns the app on. It then loads
     * the profile: for a shared token, only the shared project; otherwise the full profile plus
     * energy. Finally it starts or reuses the billing client.
     */
    public void onLoggedIn() {
        this.handler.removeCallbacks(reconnectRunnable);
        notifyConnectionChanged(true);

        application.setAppOn(true);

        if (application.hasSharedToken()) {
            sendAction(new LoadProfileAction(application.getUser().sharedProjectId));
        } else {
            sendAction(new LoadProfileAction());
            sendAction(new GetEnergyAction());
        }

        initBillingClient();
    }

    /**
     * Routes one action. Non-project actions always go to mainTransport. Project actions go to the
     * transport from selectTransport, and when that transport is local the action is also sent
     * over mainTransport if it is transport-independent or the local send reports it was not
     * processed.
     */
    public void sendAction(ServerAction action) {
        LOG.debug("sendAction action={}", action.toString());

        // onActionSent runs on every action before transport selection, including actions resent by
        // retries.
        actionHandlers.getHandler(action.getActionId()).onActionSent(action, this);

        if (action instanceof ProjectServerAction) {
            ProjectServerAction projectAction = (ProjectServerAction) action;
            // selectTransport runs even for DeviceSelectorUpdateAction, so it may still create a
            // local transport for the project.
            Transport transport = selectTransport(projectAction);

            // False whenever selectTransport fell back to mainTransport, so the extra
            // main-transport send below cannot send the same action twice to it.
            boolean isLocalTransport = transport.getTransportId() != mainTransportId;

            if (action instanceof DeviceSelectorUpdateAction) { // Device selector updates always go through the main transport
                mainTransport.send(projectAction);
            } else {
                boolean isProcessed = transport.send(action);

                if (isLocalTransport) {
                    LOG.debug("custom transport {}: isProcessed={} isTransportIndependent={}",
                            transport.getClass().getSimpleName(),
                            isProcessed,
                            Action.isTransportIndependent(projectAction));

                    if (Action.isTransportIndependent(projectAction) || !isProcessed) {
                        mainTransport.send(projectAction);
                    }
                }
            }
        } else {
            mainTransport.send(action);
        }
    }

    /**
     * Final step for each ServerResponse posted through the handler. Message id -100 marks a
     * connection status: codes that call for a reconnect become reconnect attempts instead of
     * being shown, and other -100 statuses outside the dropped pair reach listeners. Responses
     * with any other id go straight to listeners.
     */
    public void onServerResponse(ServerResponse response) {
        LOG.debug("onEventMainThread serverResponse={} paused={}", response, application.isInBackground());

        //handle codes bound for the service
        if (response.getMessageId() == -100) {
            short responseCode = response.getCode();
            // Codes 1004 and 2000 are dropped here
            if (responseCode != ServerResponse.SERVER_RECONNECTING && responseCode != ServerResponse.INTERNET_NOT_ALLOWED) {
                // A timeout or connect exception forces a reconnect, and a server close asks for
                // one, but only while the app is not in the background. In the background the
                // status is dispatched to listeners instead.
                boolean needReconnect = responseCode == ServerResponse.SERVER_CONNECT_TIMEOUT || responseCode == ServerResponse.SERVER_CONNECT_EXCEPTION;
                boolean closeGivenConnection = responseCode == ServerResponse.SERVER_CLOSED;

                ZenbefenBaseApp frontApp = (ZenbefenBaseApp) getApplication();
                boolean confirmReconnectOnClose = closeGivenConnection && !frontApp.isInBackground();
                //if there is no ui alive - reconnect
                boolean forceReconnection = needReconnect && !frontApp.isInBackground();

                // One skip cancels one reconnect: the flags are cleared and the status falls
                // through to listeners. A status that would not reconnect anyway, such as a close
                // while in the background, leaves the flag set.
                if (skipNextReconnect && (confirmReconnectOnClose || forceReconnection)) {
                    skipNextReconnect = false;
                    forceReconnection = false;
                    confirmReconnectOnClose = false;
                }

                if (forceReconnection) {
                    // Example: with a network, a timeout 9000 ms after the last login attempt
                    // reconnects at once. At 5000 ms, or with no network, any pending retry is
                    // replaced by one 10000 ms later.
                    if (DeviceUtils.isNetworkAvailable(this) && (System.currentTimeMillis() - lastReconnectTime) > 8000L) {
                        LOG.debug("onServerResponse reconnect");
                        handler.post(reconnectRunnable);
                    } else {
                        LOG.debug("onServerResponse reconnect delayed");
                        handler.removeCallbacks(reconnectRunnable);
                        handler.postDelayed(reconnectRunnable, 10000L);
                    }
                } else if (confirmReconnectOnClose) {
                    LOG.debug("onServerResponse confirmReconnectOnClose");
                    // A close in the foreground reconnects without the 8000 ms check.
                    handler.post(reconnectRunnable);
                } else {
                    binder.dispatchServerResponse(response);
                }
            }
        } else {
            binder.dispatchServerResponse(response);
        }
    }

    public void onAddEnergyAction(AddEnergyAction addEnergyAction) {
        // No-op.
    }

    /**
     * Compares the URL the server sent with the user's configured server. When they differ, the
     * main transport is redirected and the URL is stored as geoServer; when they match, any stored
     * geoServer is cleared. Either change is saved through setUser, and a match with no geoServer
     * changes nothing.
     */
    public void checkSocketConnect(String serverUrl) {
        User user = application.getUser();
        LOG.debug("checkSocketConnect: serverUrl={} user={}", serverUrl, user);
        if (!TextUtils.equals(user.server, serverUrl)) {
            mainTransport.redirectTo(serverUrl);
            user.geoServer = serverUrl;

            application.setUser(user);
        } else if (!TextUtils.isEmpty(user.geoServer)) {
            user.geoServer = null;
            application.setUser(user);
        }
    }

    /**
     * Listeners hear of the change later, on the handler's looper, while the application flag is
     * set at once.
     */
    public void notifyConnectionChanged(boolean connected) {
        handler.postConnectionChanged(connected);
        application.setConnected(connected);
    }

    /**
     * Returns true when the reply was fully handled here and onPacketResponse must not dispatch
     * it. Action-based rules are checked before the code switch, so they win: action id 66 stops
     * the service on OK and is consumed either way. Statuses with message id -100 are swallowed
     * while the main transport is redirecting.
     */
    protected boolean handleSpecialResponse(short responseCode, Response readResponse, ServerAction action) {
        // Responses to forwarded hardware actions are dropped
        if (action != null && action instanceof ForwardHardwareAction) {
            return true;
        }

        if (action != null && action.getActionId() == 66) {
            if (responseCode == ServerResponse.OK) {
                stopSelf();
            }
            return true;
        }

        if (readResponse.getMessageId() == -100 && mainTransport.isRedirecting()) {
            return true;
        }

        switch (responseCode) {
            case ServerResponse.NO_ACTIVE_DASHBOARD: {
                if (application.hasActiveProject() && !application.hasSharedToken() && action != null) {
                    // With an active project and no shared token, the action is sent again with
                    // activation. The reply counts as handled only if sendWithActivation returns
                    // true; otherwise it is dispatched as a normal failure.
                    return mainTransport.sendWithActivation(action);
                }
                break;
            }
            case ServerResponse.NO_DATA_EXCEPTION: {
                // Graph requests that find no data still get a typed response built from the
                // request, not a bare status code.
                if (action instanceof GetGraphDataGroupAction) {

                    GetGraphDataGroupAction getGraphDataAction = (GetGraphDataGroupAction) action;
                    GetGraphDataResponse postResponse =
                            new GetGraphDataResponse(readResponse.getMessageId(), true, getGraphDataAction);

                    int projectId = getGraphDataAction.getProjectId();
                    postResponse.setProjectId(projectId);


                    // The widget's helper sees the response only if the project is still loaded,
                    // active and holds the widget. Listeners get it either way.
                    if (application.hasActiveProject()) {
                        Project currentProject = application.getProject(projectId);
                        if (currentProject != null && currentProject.isActive()) {
                            Widget target = currentProject.getWidget(getGraphDataAction.getWidgetId());
                            if (target != null) {
                                HelperRegistry.getInstance().getHelperFor(target).onResponse(getBaseContext(), currentProject, postResponse);
                            }
                        }
                    }

                    binder.dispatchServerResponse(postResponse);

                    return true;
                } else if (action instanceof GetSuperGraphDataAction) {

                    // Same handling as the group-graph branch above, for super-graph requests.
                    GetSuperGraphDataAction getGraphDataAction = (GetSuperGraphDataAction) action;
                    GetSuperGraphDataResponse postResponse =
                            new GetSuperGraphDataResponse(readResponse.getMessageId(), true, getGraphDataAction);

                    int projectId = getGraphDataAction.getProjectId();
                    postResponse.setProjectId(projectId);


                    if (application.hasActiveProject()) {
                        Project currentProject = application.getProject(projectId);
                        if (currentProject != null && currentProject.isActive()) {
                            Widget target = currentProject.getWidget(getGraphDataAction.getWidgetId());
                            if (target != null) {
                                HelperRegistry.getInstance().getHelperFor(target).onResponse(getBaseContext(), currentProject, postResponse);
                            }
                        }
                    }

                    binder.dispatchServerResponse(postResponse);

                    return true;
                }
                break;
            }
            case ServerResponse.DEVICE_WENT_OFFLINE: {
                // Only replies that carry a project id are handled here. Others fall through and
                // onPacketResponse dispatches them as plain failures.
                if (readResponse instanceof ResponseWithProjectId) {
                    ResponseWithProjectId response = (ResponseWithProjectId) readResponse;

                    ServerResponse postResponse = new ServerResponse(readResponse.getMessageId(), responseCode);
                    postResponse.setProjectId(response.getProjectId());
                    binder.dispatchServerResponse(postResponse);      //send notification

                    // The project's devices are requested again after listeners have been told.
                    sendAction(new GetDevicesAction(response.getProjectId())); //refresh project

                    return true;
                }
                break;
            }
            case ServerResponse.NOT_ALLOWED:
            case ServerResponse.INVALID_TOKEN: {

                // For shared-token users, a running main transport is disconnected and the user is
                // marked revoked, so later reconnect calls skip login. The method returns false,
                // so the code is still dispatched.
                if (application.hasSharedToken()) {
                    if (mainTransport.running) {
                        User user = application.getUser();
                        user.revoked = true;
                        mainTransport.disconnect();
                    }
                }

                return false;
            }
        }
        return false;
    }

    /**
     * Returns the project's cached BLE transport or creates one. Without a BLUETOOTH widget,
     * hasLightBlueBean is checked on the whole project; with one, hasLightBlueBeanWithId is
     * checked for the widget's target id. When the check fails, the other BLE class is used.
     * Returns null when nothing is cached and the device lacks BLE, and a new transport replaces
     * any serial one cached for the project.
     */
    public com.zenbefen.android.communication.transport.ble.BluetoothTransport getBleTransport(Project project) {
        com.zenbefen.android.communication.transport.ble.BluetoothTransport bst = null;
        int projectId = project.getId();
        Transport transport = projectTransports.get(projectId);
        if (transport instanceof com.zenbefen.android.communication.transport.ble.BluetoothTransport) {
            bst = (com.zenbefen.android.communication.transport.ble.BluetoothTransport) transport;
        } else {
            if (DeviceUtils.hasBluetoothLe(this)) {
                Bluetooth bluetoothWidget = (Bluetooth) project.getWidgetByType(WidgetType.BLUETOOTH);
                int transportId = nextTransportId();
                if (bluetoothWidget == null) {
                    if (LightBlueBeanTransport.hasLightBlueBean(project)) {
                        bst = new LightBlueBeanTransport(transportId, this);
                    } else {

                        bst = new DfRobotTransport(transportId, this);
                    }
                    transportsById.put(transportId, bst);
                    projectTransports.put(projectId, bst);
                    transportProjectIds.put(transportId, projectId);
                } else {
                    if (LightBlueBeanTransport.hasLightBlueBeanWithId(project, bluetoothWidget.getTargetId())) {
                        bst = new LightBlueBeanTransport(transportId, this);
                    } else {
                        bst = new DfRobotTransport(transportId, this);
                    }
                    transportsById.put(transportId, bst);
                    projectTransports.put(projectId, bst);
                    transportProjectIds.put(transportId, projectId);
                }
            }
        }
        return bst;
    }

    public void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Starts an async consume of the token and ignores its result. Then it ends the billing
     * connection if no name in batteryLevelNames still reports purchases. A null token skips the
     * consume but still runs that check, and with no client nothing happens.
     */
    public void consumePurchase(String purchaseToken) {
        if (billingClient != null) {
            if (purchaseToken != null) {
                billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken) {
                        // NOT USED
                    }
                });
            }

            if (!hasActivePurchases()) {
                endBillingConnection();
            }
        }
    }

    public void setSkipNextReconnect(boolean skipNextReconnect) {
        this.skipNextReconnect = skipNextReconnect;
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Registers the device for push on a project with a notification widget; other projects are
     * skipped. For a local-IP or localhost server, the token comes from the local-server Firebase
     * app when FirebaseUtil provides one; otherwise the field keeps its previous value. Other
     * servers use the default Firebase instance. An AddPushAction is sent only when the token is
     * non-empty.
     */
    public void registerPushToken(Project project) {
        LOG.debug("checkProjectForGCMToken: project={}", project);
        Notification notification = (Notification) project.getWidgetByType(WidgetType.NOTIFICATION);
        if (notification != null) {
            String uniqueId = getUniqueId();

            String server = application.getUser().server;
            if (ServerUtils.isLocalIp(server) || ServerUtils.isLocalHost(server)) {
                FirebaseApp localServerApp = FirebaseUtil.getLocalServerApp(this);
                if (localServerApp != null) {
                    fcmToken = FirebaseInstanceId.getInstance(localServerApp).getToken();
                    AppLog.logDebug("GET TOKEN FROM LOCAL APP");
                }
            } else {
                fcmToken = FirebaseInstanceId.getInstance().getToken();
            }

            if (!TextUtils.isEmpty(fcmToken)) {
                sendAction(new AddPushAction(project.getId(), uniqueId, fcmToken));
            }
        }
    }

    /**
     * Cached after the first non-empty result from DeviceUtils.getDeviceId. An empty result is
     * fetched again on the next call.
     */
    public String getUniqueId() {
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = DeviceUtils.getDeviceId(this);
        }
        return uniqueId;
    }

    /**
     * Gives code outside the service the listener that posts packets to the ServiceHandler.
     */
    public ResponseListener getTransportListener() {
        return transportListener;
    }

    /**
     * Restarts the main socket if it is not running and returns the single ServiceBinder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LOG.debug("onBind");
        if (!mainTransport.running) {
            mainTransport.reconnect();
        }
        return binder;
    }

    /**
     * Order matters here. The handler must exist before the receivers are registered, because both
     * post to it. The main transport is created and registered with id 1 before any action can be
     * sent. The wake lock is created here but not acquired.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        this.application = (ZenbefenBaseApp) getApplication();

        this.handler = new ServiceHandler(this);
        this.projectCache = new ProjectCache(this);

        registerReceiver(networkReceiver, new android.content.IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(fcmRefreshReceiver,
                new IntentFilter("com.zenbefen.android.service.FCM_REFRESH"));

        this.mainTransportId = nextTransportId();
        this.mainTransport = new SocketTransport(mainTransportId, this);
        this.transportsById.put(mainTransportId, mainTransport);

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(AppResources.StringIds.app_name));
            }
        }
    }

    /**
     * Tears down in this order: set skipNextReconnect, so the next close or timeout status does
     * not schedule a reconnect; unregister both receivers; cancel any pending reconnect; end
     * billing; disconnect each project transport and then the main one; save the scroll cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.debug("onDestroy");

        skipNextReconnect = true;

        releaseWakeLock();

        unregisterReceiver(networkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmRefreshReceiver);

        handler.removeCallbacks(reconnectRunnable);

        endBillingConnection();


        int transportCount = projectTransports.size();
        for (int i = 0; i < transportCount; i++) {
            int key = projectTransports.keyAt(i);
            Transport transport = projectTransports.get(key);
            transport.disconnect();
        }

        mainTransport.disconnect();

        application.saveScrollCache();
    }

    /**
     * Same socket restart as onBind, for clients binding again after onUnbind returned true.
     */
    @Override
    public void onRebind(Intent intent) {
        LOG.debug("onRebind");
        if (!mainTransport.running) {
            mainTransport.reconnect();
        }
    }

    /**
     * Starts the service, or reaches a running one, with a SEND intent carrying one parcelable
     * action, which onStartCommand then sends.
     */
    public static void startSendAction(Context context, ServerAction action) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.SEND");
        intent.putExtra("action", action);
        context.startService(intent);
    }

    /**
     * The list is copied into an ArrayList because putParcelableArrayListExtra accepts only that
     * type.
     */
    public static void startSendActions(Context context, List<ServerAction> actions) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction("com.zenbefen.android.service.SEND");
        intent.putParcelableArrayListExtra("actions", new ArrayList<>(actions));
        context.startService(intent);
    }

    /**
     * LOGIN drops the current socket and logs in again without announcing SERVER_RECONNECTING.
     * REGISTER sends a RegisterAction only when login and password are both non-empty. SEND sends
     * the single "action" extra first, then each entry of "actions". START_STICKY lets the system
     * recreate the service with a null intent, which is why intent is checked.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();

            if ("com.zenbefen.android.service.LOGIN".equals(action)) {
                mainTransport.disconnect();
                reconnect(false); // Not forced
            } else if ("com.zenbefen.android.service.REGISTER".equals(action)) {
                ZenbefenBaseApp app = (ZenbefenBaseApp) getApplication();
                User user = app.getUser();
                if (!TextUtils.isEmpty(user.login) && !TextUtils.isEmpty(user.password)) {
                    sendAction(new RegisterAction(user.login, user.password, app.getAppName()));
                }
            } else if ("com.zenbefen.android.service.RECONNECT".equals(action)) {
                if (!mainTransport.running) {
                    // This mirrors the throttle in onServerResponse. A RECONNECT request made with
                    // the network up and more than 8000 ms since the last attempt runs reconnectNow
                    // at once. Otherwise it is deferred by 10000 ms.
                    if (DeviceUtils.isNetworkAvailable(this) && (System.currentTimeMillis() - lastReconnectTime) > 8000L) {
                        reconnectNow();
                    } else {
                        handler.removeCallbacks(reconnectRunnable);
                        handler.postDelayed(reconnectRunnable, 10000L);
                    }
                }
            } else if ("com.zenbefen.android.service.SEND".equals(action)) {
                ServerAction sendAction = intent.getParcelableExtra("action"); // one action
                if (sendAction != null) {
                    sendAction(sendAction);
                }

                ArrayList<ServerAction> sendActions = intent.getParcelableArrayListExtra("actions");
                if (sendActions != null) {
                    for (ServerAction saction : sendActions) {
                        sendAction(saction);
                    }
                }

            }
        }
        return START_STICKY;
    }

    /**
     * Returning true makes the system call onRebind instead of onBind when a client binds again.
     * The service asks to stop itself once clients have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LOG.debug("onUnbind");
        stopSelf();
        return true;
    }

    /**
     * Moves work onto the looper it was created on. Message codes are 10 for a server response, 11
     * for a status reply, 12 for an incoming message, 13 for a connection change, 14 for the
     * network state and 15 for an action to send. arg1 carries the transport id or network type,
     * and obj carries the payload.
     */
    private static final class ServiceHandler extends Handler {

        private final CommunicationService service;

        ServiceHandler(CommunicationService service) {
            this.service = service;
        }

        void postConnectionState(int connectionType) {
            sendMessage(obtainMessage(14, connectionType, -1));
        }

        void postMessageBase(int transportId, MessageBase messageBase) {
            sendMessage(obtainMessage(12, transportId, 0, messageBase));
        }

        void postResponse(int transportId, Response response) {
            sendMessage(obtainMessage(11, transportId, 0, response));
        }

        void postServerResponse(int transportId, ServerResponse response) {
            sendMessage(obtainMessage(10, transportId, 0, response));
        }

        void postConnectionChanged(boolean isConnected) {
            sendMessage(obtainMessage(13, isConnected));
        }

        @Override
        public void handleMessage(Message msg) {
            // Cases 10 to 13 catch and log exceptions, so a failing decode or listener is recorded
            // and the handler still processes the next message.
            switch (msg.what) {
                case 10: {
                    ServerResponse serverResponse = (ServerResponse) msg.obj;
                    try {
                        service.onServerResponse(serverResponse);
                    } catch (Exception e) {
                        AppLog.logError("ServerService", "SERVER_RESPONSE", e);
                    }
                }
                break;
                case 11: {
                    Response response = (Response) msg.obj;
                    try {
                        service.onPacketResponse(msg.arg1, response);
                    } catch (Exception e) {
                        AppLog.logError("ServerService", "READ_RESPONSE", e);
                    }
                }
                break;
                case 12: {
                    MessageBase messageBase = (MessageBase) msg.obj;
                    try {
                        service.onPacketReceived(msg.arg1, messageBase);
                    } catch (Exception e) {
                        AppLog.logError("ServerService", "READ_MESSAGE", e);
                    }
                }
                break;
                case 13: {
                    try {
                        service.binder.dispatchConnectionChanged((boolean) msg.obj);
                    } catch (Exception e) {
                        AppLog.logError("ServerService", "CONNECTION_CHANGE", e);
                    }
                }
                break;
                case 14: {
                    service.onConnectionStateChanged(msg.arg1);
                }
                break;
                case 15: {
                    ServerAction action = (ServerAction) msg.obj;
                    service.sendAction(action);
                }
                break;
            }
        }
    }

    /**
     * Implemented by clients of ServiceBinder. Responses and connection changes reach it through
     * dispatchServerResponse and dispatchConnectionChanged.
     */
    public interface ServerResponseListener {

        void onServerResponse(ServerResponse serverResponse);

        void onConnectionChanged(boolean isConnected);
    }

    /**
     * Returned from onBind. It holds the listener set and lets clients send actions and get local
     * transports from the service.
     */
    public final class ServiceBinder extends Binder {

        /**
         * A concurrent queue, so adding or removing while another thread iterates does not throw.
         * The contains checks keep each listener in it once.
         */
        private final LinkedBlockingQueue<ServerResponseListener> listeners = new LinkedBlockingQueue<>();

        /**
         * Calls listeners in the order they were added. A listener that throws is logged and the
         * others are still called.
         */
        private void dispatchServerResponse(ServerResponse response) {
            for (ServerResponseListener listener : listeners) {
                try {
                    listener.onServerResponse(response);
                } catch (Exception e) {
                    AppLog.logError("ServerService", "updateOnServerResponse", e);
                }
            }
        }

        /**
         * There is no per-listener catch here: a throwing listener ends the loop, and the
         * handler's case 13 logs the exception.
         */
        private void dispatchConnectionChanged(boolean isConnected) {
            for (ServerResponseListener dispatcher : listeners) {
                dispatcher.onConnectionChanged(isConnected);
            }
        }

        public void removeListener(ServerResponseListener dispatcher) {
            if (listeners.contains(dispatcher)) {
                LOG.debug("removeOnServerResponseListener: clazz={}", dispatcher.getClass().getSimpleName());
                listeners.remove(dispatcher);
            }
        }

        public void addListener(ServerResponseListener listener) {
            if (!listeners.contains(listener)) {
                LOG.debug("addOnServerResponseListener: clazz={}", listener.getClass().getSimpleName());
                listeners.add(listener);
            }
        }

        /**
         * Sends on the calling thread, not through the handler.
         */
        public void sendAction(ServerAction action) {
            CommunicationService.this.sendAction(action);
        }

        public BluetoothTransport getBluetoothSerialTransport(Project project) {
            return CommunicationService.this.getBluetoothSerialTransport(project);
        }

        public com.zenbefen.android.communication.transport.ble.BluetoothTransport getBleTransport(Project project) {
            return CommunicationService.this.getBleTransport(project);
        }
    }

}
