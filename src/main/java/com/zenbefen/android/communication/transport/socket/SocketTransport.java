/*
 * Manages one TLS socket connection as a Transport. send decides whether an action restarts the
 * connection, reconnects with a rebuilt login queued first, or is simply queued on actionQueue;
 * startConnection creates a fresh pool and starts a SocketReader on it. After the handshake,
 * startWriter adds the SocketWriter and a PingTask to that pool. The writer drains actionQueue
 * into actionRegistry, from which takeAction removes matched actions. The reader and writer share
 * the volatile loginPassed, hostVerified and loginActionId flags with this class.
 */
package com.zenbefen.android.communication.transport.socket;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.AppLog;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.communication.transport.PendingActionStore;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.WriteThrottler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.user.FacebookLoginAction;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.user.RegisterAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SocketTransport extends Transport {

    private static final Logger logger = LoggerFactory.getLogger("SocketTransport");

    /**
     * Outgoing actions, filled by send, enqueue and sendWithActivation and drained by the writer
     * thread; cleared when a new connection is started and on disconnect.
     */
    final BlockingQueue<ServerAction> actionQueue = new LinkedBlockingQueue<>();
    /**
     * Actions written to the socket and not yet matched. A PingAction still here when its
     * PingResponseTask runs triggers a relogin.
     */
    final PendingActionStore actionRegistry = new PendingActionStore();
    /**
     * Set by the reader from the login reply, and reset to false by startConnection and by the
     * writer whenever it writes a login action.
     */
    volatile boolean loginPassed = false;
    /**
     * True means the writer need not wait for a lookup reply. The writer sets it false before
     * sending the server lookup, and the reader sets it true on a matching reply.
     */
    volatile boolean hostVerified = true;
    /**
     * Id of the login action last written, or -1 when no login reply is pending.
     */
    volatile int loginActionId = -1;

    private ExecutorService executor;
    private ResponseListener responseListener;
    private SocketReader reader;
    private ZenbefenBaseApp application;
    private CommunicationService service;

    /**
     * Host that overrides user.server for the next connection; set from user.geoServer when null,
     * or by redirectTo.
     */
    private String redirectServer;
    /**
     * Login the current connection was opened for. It is null after closeConnection, which lets
     * the next new-user send go through instead of being skipped.
     */
    private String loggedInLogin;
    /**
     * True from redirectTo until markConnected. While it is set, relogin does nothing and the
     * reader withholds its error and closed callbacks.
     */
    private boolean redirecting = false;

    private com.lorrarix.poster.TaskScheduler scheduler;
    /**
     * Last action accepted by send or enqueue; redirectTo resends it when it is a login or
     * register action.
     */
    private ServerAction lastAction;
    private WriteThrottler writeThrottler;
    /**
     * Latest scheduled ping check; disconnect removes only this one from the scheduler.
     */
    private PingResponseTask pingTask;

    public SocketTransport(int transportId, CommunicationService service) {
        super(transportId);
        this.service = service;
        this.application = (ZenbefenBaseApp) service.getApplication();
        this.responseListener = service.getTransportListener();
        this.scheduler = new com.lorrarix.poster.TaskScheduler();
        this.writeThrottler = new WriteThrottler(this, scheduler);
    }

    /**
     * Picks the login form from the stored user: a Facebook token login when user.facebook is set,
     * a shared-token login for shared users, otherwise a password login. It returns null after
     * reporting USER_NOT_AUTHENTICATED when verification fails. It also returns null, with no
     * callback, when a Facebook user has no current access token.
     */
    private ServerAction buildLoginAction(User user) {
        ServerAction action = null;
        if (!TextUtils.isEmpty(user.facebook)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(application.getApplicationContext());
            }
            AccessToken session = AccessToken.getCurrentAccessToken();
            if (session != null) {
                if (!FacebookLoginAction.verify(user.login, session.getToken())) {
                    responseListener.onServerResponse(getTransportId(), new ServerResponse(0, ServerResponse.USER_NOT_AUTHENTICATED, (byte) 2));
                } else {
                    action = new FacebookLoginAction(user.login, session.getToken());
                }
            }
        } else if (user.isShared()) {
            if (!ShareLoginAction.verify(user.login, user.sharedToken)) {
                responseListener.onServerResponse(getTransportId(), new ServerResponse(0, ServerResponse.USER_NOT_AUTHENTICATED, (byte) 2));
            } else {
                action = new ShareLoginAction(user.login, user.sharedToken, service.getUniqueId());
            }
        } else {
            if (!LoginAction.verify(user.login, user.password)) {
                responseListener.onServerResponse(getTransportId(), new ServerResponse(0, ServerResponse.USER_NOT_AUTHENTICATED, (byte) 2));
            } else {
                action = createLoginAction(user);
            }
        }
        return action;
    }

    /**
     * Submits the reader's socket closer before calling shutdown, because a shut-down executor
     * rejects new tasks. It then waits up to 500 ms for the tasks to end, interrupts them, and
     * waits up to 500 ms more.
     */
    private void stopThreadPool(final ExecutorService executor) {
        if (executor == null) {
            return;
        }
        if (reader != null) {
            logger.error("stopThreadPool clear socketReader");
            executor.execute(reader.createSocketCloser());
            reader = null;
        }
        executor.shutdown();

        try {
            if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    logger.error("Pool didn't terminate!");
                }
            }
        } catch (InterruptedException e) {
            logger.error("stopThreadPool", e);
            executor.shutdownNow();
            // Restores the interrupt flag so callers further up still see it.
            Thread.currentThread().interrupt();
        }
    }

    private LoginAction createLoginAction(User user) {
        return new LoginAction(user.login, user.password, service.application.getAppName());
    }

    /**
     * Returns without sending when no user is logged in, access is revoked, a redirect is in
     * progress, or an open connection is still waiting on its login. Otherwise it builds a login
     * and passes it to send, which treats it as a new-user action.
     */
    private void relogin(boolean showWaitingUI) {
        User user = application.getUser();
        if (user.isNotLogged()
                || !user.logged
                || user.revoked
                || redirecting
                || (running && !loginPassed)) {
            return;
        }
        logger.debug("connect: relogin");
        if (showWaitingUI) {
            responseListener.onServerResponse(getTransportId(), new ServerResponse(-100, ServerResponse.SERVER_RECONNECTING));
        }

        ServerAction action = buildLoginAction(user);
        if (action != null) {
            send(action);
        }
    }

    private void startConnection() {
        // A new pool for each connection, since stopThreadPool shuts down the previous one; seven
        // threads cover the reader, writer, ping task and socket closer at once.
        executor = Executors.newFixedThreadPool(7);

        User user = application.getUser();
        // A saved geo server applies only when no redirect host is set, and redirectServer is not
        // cleared here, so it keeps applying to later connections.
        if (redirectServer == null && user.geoServer != null) {
            redirectServer = user.geoServer;
        }
        loggedInLogin = user.login;
        loginPassed = false;
        hostVerified = true;

        reader = new SocketReader(this, redirectServer == null ? user.server : redirectServer, user.port);
        executor.execute(reader);

        // running is set right after the reader is submitted, before the handshake, so startWriter
        // accepts the writer when it arrives.
        markConnected();

        AppLog.trackServer(user.server);
        AppLog.trackNetwork(service.getBaseContext());
    }

    private void markConnected() {
        running = true;
        redirecting = false;
        service.setSkipNextReconnect(false);
    }

    @Override
    public ServerAction takeAction(byte command, int messageId) {
        return actionRegistry.removeAction(command, messageId);
    }

    @Override
    public ServerAction takeActionByMessageId(int messageId) {
        return actionRegistry.removeActionByMessageId(messageId);
    }

    /**
     * Called from the handshake listener. It drops the writer if the pool has terminated or the
     * connection was closed in the meantime, so a stale handshake starts no writer or ping task.
     */
    void startWriter(SocketWriter socketWriter) {
        if (executor.isTerminated()) {
            return;
        }
        if (!running) {
            return;
        }
        executor.execute(socketWriter);
        executor.execute(new PingTask(SocketTransport.this));
    }

    void reportServerAddress(String token) {
        application.setToken(token);
    }

    /**
     * May be called from the reader, the writer and send. Because running guards the block, only
     * the first call after a connection starts notifies the service and calls
     * HelperRegistry.applyActive with false for each active project.
     */
    void closeConnection(boolean stopExecutor) {
        loggedInLogin = null;

        if (running) {
            running = false;
            writeThrottler.cancel();
            service.notifyConnectionChanged(false);

            for (Project project : application.getSortedProjects()) {
                if (project.isActive()) {
                    HelperRegistry.getInstance().applyActive(service.getBaseContext(), project, false);
                }
            }
        }

        if (stopExecutor) {
            stopThreadPool(executor);
        }
    }

    /**
     * Unlike closeConnection, also drops queued and pending actions and the scheduled ping check,
     * so none of them carries over to the next connection.
     */
    @Override
    public void disconnect() {
        logger.debug("disconnect");
        closeConnection(true);
        actionQueue.clear();
        actionRegistry.clear();
        scheduler.removeCallbacks(pingTask);
    }

    /**
     * redirecting is set before disconnect so the reader's callbacks during teardown are withheld.
     * The login or register action last sent is replayed; otherwise a login is rebuilt from the
     * stored user. send then starts the new connection, and markConnected clears redirecting.
     */
    public void redirectTo(String hostname) {
        this.redirectServer = hostname;
        redirecting = true;
        disconnect();
        if (lastAction instanceof LoginAction || lastAction instanceof RegisterAction) {
            send(lastAction);
        } else {
            ServerAction action = buildLoginAction(application.getUser());
            if (action != null) {
                send(action);
            }
        }
    }

    @Override
    public synchronized boolean send(ServerAction action) {
        boolean isNewUserAction = false;
        boolean result = true;

        if (action instanceof LoginAction) {
            if (lastAction instanceof RegisterAction && running) {
                RegisterAction registerAction = (RegisterAction) lastAction;
                LoginAction loginAction = (LoginAction) action;
                // A login repeating the credentials of the register action just sent on a running
                // connection is not a new user, so it is queued on the existing connection. For
                // example, register and then login with the same login and password queues the
                // login, while a different password restarts the connection.
                isNewUserAction = !(TextUtils.equals(registerAction.getLogin(), loginAction.getLogin())
                        && TextUtils.equals(registerAction.getPassword(), loginAction.getPassword()));
            } else {
                isNewUserAction = true;
            }
        } else if (action instanceof FacebookLoginAction
                || action instanceof ShareLoginAction
                || action instanceof RegisterAction) {
            isNewUserAction = true;
        }

        // The permission is checked only when the action may need a connection; a non-new action
        // on a running connection is queued regardless.
        if ((!isNewUserAction && running)
                || android.support.v4.content.ContextCompat.checkSelfPermission(application, android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            if (isNewUserAction) {
                boolean skipSending = false;

                // A connection waiting on its login, or already logged in as the current user, is
                // kept, and the new-user action is dropped while success is still reported.
                if (running && !loginPassed) {
                    skipSending = true;
                } else if (running && loginPassed) {
                    if (loggedInLogin != null && loggedInLogin.equals(application.getUser().login)) {
                        skipSending = true;
                    }
                }

                if (skipSending) {
                    return result;
                }
                // The new-user action becomes the only queued item, so it is the first thing the
                // new writer sends.
                closeConnection(true);
                actionQueue.clear();
                actionQueue.add(action);
                startConnection();

            } else {
                // Not running: the queue is rebuilt with a login first and this action after it,
                // SERVER_RECONNECTING is reported, and a new connection starts; if no login can be
                // built, the action is queued alone.
                if (!running) {
                    actionQueue.clear();
                    stopThreadPool(executor);

                    ServerAction loginAction = buildLoginAction(application.getUser());
                    if (loginAction != null) {
                        actionQueue.add(loginAction);
                    }
                    responseListener.onServerResponse(getTransportId(), new ServerResponse(-100, ServerResponse.SERVER_RECONNECTING));
                    actionQueue.add(action);

                    startConnection();
                } else {
                    if (action instanceof WriteValueAction) {
                        WriteValueAction valueAction = (WriteValueAction) action;
                        Project project = application.getProject(valueAction.getProjectId());
                        if (project != null) {
                            Widget widget = project.getWidget(valueAction.getWidgetId());
                            if (widget instanceof WriteFrequencyWidget) {
                                WriteFrequencyWidget writeWidget = (WriteFrequencyWidget) widget;
                                if (writeWidget.getFrequency() > 0) {
                                    // Writes to a widget with a positive frequency go to the
                                    // throttler first, and when shouldDefer returns true they are
                                    // not queued here.
                                    if (writeThrottler.shouldDefer(valueAction, writeWidget)) {
                                        return result;
                                    }
                                }
                            }
                        }
                    } else if (action instanceof PingAction) {
                        // Each ping schedules a check 5 seconds later, and that check relogins if
                        // the ping is still unanswered; only the latest check is kept in pingTask.
                        pingTask = new PingResponseTask((PingAction) action);
                        scheduler.postDelayed(pingTask, 5000L);
                    }
                    logger.debug("add action={}", action);
                    actionQueue.add(action);
                }
            }

            // Recorded for queued and restarting sends; skipped or deferred sends return before
            // this line.
            lastAction = action;
        } else {
            result = false;
            responseListener.onServerResponse(getTransportId(), new ServerResponse(-100, ServerResponse.INTERNET_NOT_ALLOWED));
        }

        return result;
    }



    @Override
    protected void enqueue(ServerAction action) {
        actionQueue.offer(action);
        lastAction = action;
    }

    /**
     * An ActivateAction is not queued: the project's active flag is reset, applyActive is called
     * with true, and false is returned. Any other action is queued behind an ActivateAction for
     * its own project, or for every active project when it is not a project action, and already
     * queued activations are not repeated. True is returned even for a project action whose
     * project is unknown, which queues nothing.
     */
    public boolean sendWithActivation(ServerAction action) {
        boolean added = false;
        if (action instanceof ActivateAction) {
            int projectId = ((ActivateAction) action).getProjectId();

            Project project = application.getProject(projectId);
            if (project != null) {
                project.setActive(false);
                HelperRegistry.getInstance().applyActive(application.getApplicationContext(), project, true);
            }
        } else {
            if (action instanceof ProjectServerAction) {
                int projectId = ((ProjectServerAction) action).getProjectId();
                Project project = application.getProject(projectId);
                if (project != null) {
                    if (!actionQueue.contains(new ActivateAction(project.getId()))) {
                        actionQueue.offer(new ActivateAction(project.getId()));
                    }
                    actionQueue.offer(action);
                }
            } else {
                for (Project project : application.getSortedProjects()) {
                    if (project.isActive()) {
                        ActivateAction activateAction = new ActivateAction(project.getId());
                        if (!actionQueue.contains(activateAction)) {
                            actionQueue.offer(activateAction);
                        }
                    }
                }
                actionQueue.offer(action);
            }
            added = true;
        }
        return added;
    }

    @Override
    protected Collection<Project> getProjects() {
        return application.getProjects();
    }

    /**
     * Reports whether the app is in the foreground, not whether the connection is up; PingTask
     * pings only while this is true.
     */
    @Override
    protected boolean isRunning() {
        return !application.isInBackground();
    }

    @Override
    protected boolean needsPing() {
        return true;
    }

    ResponseListener getResponseListener() {
        return responseListener;
    }

    protected Resources getResources() {
        return service.getResources();
    }

    String getLogin() {
        return application.getUser().login;
    }

    /**
     * A non-empty redirect host takes precedence over the user's server. The writer uses this
     * value to decide whether to send the lookup first, and the reader compares the lookup reply
     * against it.
     */
    String getServer() {
        return !TextUtils.isEmpty(redirectServer) ? redirectServer : application.getUser().server;
    }

    String getAuthToken() {
        return application.getAppName();
    }

    public void reconnect() {
        relogin(true);
    }

    /**
     * A full close that also stops the pool; the reader calls it when the login reply is not OK.
     */
    void stop() {
        closeConnection(true);
    }

    public boolean isRedirecting() {
        return redirecting;
    }

    /**
     * Runs on the scheduler 5 seconds after a ping is queued. If the ping is still in
     * actionRegistry, it tells the service to skip its next reconnect and clears loggedInLogin, so
     * send does not skip the relogin as a duplicate, then relogins.
     */
    private class PingResponseTask implements Runnable {

        private PingAction pingAction;

        PingResponseTask(PingAction pingAction) {
            this.pingAction = pingAction;
        }

        @Override
        public void run() {
            if (actionRegistry.contains(pingAction)) {
                service.setSkipNextReconnect(true);
                loggedInLogin = null;
                reconnect();
            }
            this.pingAction = null;
        }
    }

}
