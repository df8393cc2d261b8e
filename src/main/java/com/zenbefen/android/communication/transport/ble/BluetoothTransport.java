/*
 * Shared logic for Bluetooth connections to one device of one project. selectDevice checks
 * permission and address and, for a new address, disconnects and calls the subclass's connect.
 * start then runs the write thread and a BleOnlyTransport on a two-thread executor and schedules
 * the login and its timeout. send handles activation actions locally and puts reads and writes on
 * the outgoing priority queue, throttling writes and replacing queued reads for the same pin.
 * parseAndDispatch decodes one incoming frame, answers login and some requests itself through
 * outgoing, and passes the rest to the listener; disconnect resets all of this state.
 */
package com.zenbefen.android.communication.transport.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zenbefen.android.ZenbefenBaseApp;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.helpers.HelperRegistry;
import com.zenbefen.android.communication.transport.FastActionKey;
import com.zenbefen.android.communication.transport.PendingActionStore;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.WriteThrottler;
import com.zenbefen.android.communication.transport.bluetooth.response.BluetoothErrorResponse;
import com.lorrarix.poster.TaskScheduler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.protocol.BinaryMessageBase;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ResponseWithProjectId;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.protocol.action.user.BluetoothLoginAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.utils.BufferUtils;
import com.zenbefen.android.utils.DecompressUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common base for Bluetooth transports.
 *
 */
public abstract class BluetoothTransport extends Transport {

    private static final Logger log = LoggerFactory.getLogger(BluetoothTransport.class);

    protected CommunicationService service;
    ResponseListener listener;

    final PendingActionStore actionStore = new PendingActionStore();

    /**
     * Any non-read action comes before a ReadValueAction, and non-read actions go by ascending id,
     * so ids 3 and 5 leave as 3 then 5.
     */
    final PriorityBlockingQueue<Object> outgoing = new PriorityBlockingQueue<>(2, new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof ServerAction && o2 instanceof ServerAction) {
                // implements priority so READ values always fall behind pending requests
                if (o1 instanceof ReadValueAction) {
                    return 1;
                } else if (o2 instanceof ReadValueAction) {
                    return -1;
                } else {
                    int id1 = ((ServerAction) o1).getId();
                    int id2 = ((ServerAction) o2).getId();
                    return id1 >= id2 ? (id1 == id2 ? 0 : 1) : -1;
                }
            } else {
                // responses are ordered behind other entries
                return o1 instanceof ServerResponse ? 1 : -1;
            }
        }
    });

    /**
     * Holds the newest queued read per pin; send uses it to pull an older read for the same pin
     * out of outgoing before adding the new one.
     */
    private final ConcurrentHashMap<FastActionKey, ReadValueAction> pendingReads = new ConcurrentHashMap<>();

    /**
     * Created in the constructor and shared with writeThrottler, which posts its flush task on it;
     * the login and timeout tasks also run on it.
     */
    protected TaskScheduler scheduler;

    private String macAddress;
    protected Project project;

    /**
     * Returned by isRunning, so ActionPoller polls only between start and disconnect.
     */
    volatile boolean pollingEnabled;

    /**
     * projectId and deviceId address incoming hardware messages in parseAndDispatch, and deviceId
     * also filters device actions in isActionAllowed.
     */
    private int projectId;
    private int deviceId;

    /**
     * Kept so stopExecutor can ask the write thread to stop.
     */
    WriteThread poller;
    public volatile boolean loggedIn;

    private ExecutorService executor;

    /**
     * Holds at most the one selected project, since selectDevice clears it before each add.
     */
    private Set<Project> projects = Collections.synchronizedSet(new LinkedHashSet<Project>());
    private WriteThrottler writeThrottler;

    BluetoothTransport(int transportId, CommunicationService service) {
        super(transportId);
        this.service = service;
        this.listener = service.getTransportListener();
        this.scheduler = new TaskScheduler();
        this.writeThrottler = new WriteThrottler(this, scheduler);
    }

    protected int getLoginDelay() {
        return 1000;
    }

    protected int getAuthTimeout() {
        return 10000;
    }

    /**
     * Null when no project is selected; loginTask and the login check in parseAndDispatch both
     * compare against this token.
     */
    private String getDeviceToken() {
        return project == null ? null : project.getDeviceToken(ConnectionType.BLE);
    }

    protected abstract void connect(Project project, String address);

    public void selectDevice(Project project, String macAddress, int deviceId) {
        final int permissionStatus = ContextCompat.checkSelfPermission(service, Manifest.permission.BLUETOOTH);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            // Each early failure reports with message id -200 and returns before any state
            // changes.
            sendResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_NOT_ALLOWED));
            return;
        }

        if (macAddress == null) {
            sendResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_NOT_PAIRED));
            return;
        }

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        if (device == null) {
            sendResponse(new ServerResponse(-200, (short) 18));
            return;
        }

        // For the same address as now, only the project and device are switched; the link is kept
        // and connect is not called.
        if (TextUtils.equals(this.macAddress, macAddress)) {
            this.project = project;
            this.projectId = project.getId();
            this.deviceId = deviceId;
            projects.clear();
            projects.add(project);
        } else {
            // disconnect clears project, projects and macAddress, so the new values must be
            // assigned after it, not before.
            disconnect();

            this.project = project;
            this.projectId = project.getId();
            this.deviceId = deviceId;
            projects.clear();
            projects.add(project);
            this.macAddress = macAddress;

            service.acquireWakeLock();

            writeThrottler.cancel();

            connect(project, macAddress);
        }
    }


    protected void sendResponse(ServerResponse serverResponse) {
        if (listener != null) {
            listener.onServerResponse(getTransportId(), serverResponse);
        }
    }

    protected abstract void onConnectionStateChanged(boolean tearDown);

    /**
     * Cancels the timeout either way; on a status other than OK it reports the failure and
     * disconnects, which resets loggedIn to false.
     */
    private void onAuthResult(short status) {
        loggedIn = true;
        scheduler.removeCallbacks(authTimeoutTask);
        if (status != ServerResponse.OK) {
            sendResponse(new BluetoothErrorResponse(ServerResponse.BLUETOOTH_LOGIN_FAILED, macAddress));
            disconnect();
        } else {
            sendResponse(new BluetoothErrorResponse(ServerResponse.OK, macAddress));
        }
    }

    protected abstract void writeToDevice(byte[] array);

    @Override
    public boolean isActionAllowed(ServerAction serverAction) {
        boolean isAllowed = true;

        // Only action ids 6, 7, 8, 10, 17, 20 and 28 can pass; device-targeted 10 and 28 also need
        // the selected deviceId, and 20 must be a read or a write.
        switch (serverAction.getActionId()) {
            case 10:
            case 28: {
                if (serverAction instanceof DeviceServerAction) {

                    final int deviceId = ((DeviceServerAction) serverAction).getDeviceId();
                    if (deviceId != this.deviceId) {
                        isAllowed = false;
                    }

                }
                break;
            }
            case 20: {
                isAllowed = serverAction instanceof WriteValueAction || serverAction instanceof ReadValueAction;
                break;
            }
            case 6:
            case 7:
            case 8:
            case 17: {
                break;
            }
            default: {
                isAllowed = false;
                break;
            }
        }

        return isAllowed;
    }

    @Override
    public void disconnect() {
        // true tears the link down rather than reconnecting it.
        onConnectionStateChanged(true);

        // The wake lock is kept while the application still has an active project.
        if (!service.application.hasActiveProject()) {
            service.releaseWakeLock();
        }

        writeThrottler.cancel();

        this.pollingEnabled = false;
        this.running = false;
        this.loggedIn = false;
        this.project = null;
        projects.clear();
        this.macAddress = null;

        // Stops the worker threads only after the flags above are cleared.
        stopExecutor();

        // Removes pending login and timeout tasks so they cannot fire against a dropped link.
        scheduler.removeCallbacks(authTimeoutTask);
        scheduler.removeCallbacks(loginTask);
    }

    private final Runnable authTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Fires getAuthTimeout ms after start (10000 by default) and disconnects unless
            // onAuthResult has run.
            if (!loggedIn) {
                disconnect();
            }
        }
    };

    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            // Runs getLoginDelay ms after start (1000 by default); without a BLE device token
            // there is nothing to log in with, so the link is dropped.
            final String authToken = getDeviceToken();
            if (TextUtils.isEmpty(authToken)) {
                disconnect();
                return;
            }
            final BluetoothLoginAction loginAction = new BluetoothLoginAction(authToken);
            outgoing.add(loginAction);
        }
    };

    @Override
    public boolean send(ServerAction action) {
        // Without a selected project nothing is sent and false is returned; action ids other than
        // 7, 8 and 20 also return false.
        if (project == null) {
            return false;
        }

        final ZenbefenBaseApp application = (ZenbefenBaseApp) service.getApplication();

        switch (action.getActionId()) {

            // Action ids 7 and 8 never reach the device: they toggle the project's active flag and
            // re-apply helpers locally.
            case 7: {
                project.setActive(true);
                HelperRegistry.getInstance().applyAll(application.getApplicationContext(), project);
                return true;
            }

            case 8: {
                project.setActive(false);
                HelperRegistry.getInstance().applyActive(application.getApplicationContext(), project, true);
                return true;
            }

            case 20: {

                if (action instanceof WriteValueAction) {
                    final WriteValueAction writeAction = (WriteValueAction) action;
                    final Project writeProject = service.application.getProject(writeAction.getProjectId());
                    if (writeProject != null) {
                        final Widget widget = writeProject.getWidget(writeAction.getWidgetId());
                        // Only writes for a WriteFrequencyWidget in a known project are throttled;
                        // a deferred write is left to the throttler, which queues it later through
                        // enqueue.
                        if (widget instanceof WriteFrequencyWidget) {
                            boolean throttled = writeThrottler.shouldDefer(writeAction, (WriteFrequencyWidget) widget);
                            if (!throttled) {
                                outgoing.add(action);
                            }
                        } else {
                            outgoing.add(action);
                        }
                    } else {
                        outgoing.add(action);
                    }

                } else {

                    // Any action with id 20 that is not a write is treated as a read here,
                    // matching isActionAllowed.
                    ReadValueAction readAction = (ReadValueAction) action;

                    final FastActionKey key = new FastActionKey(readAction);
                    final ReadValueAction pendingRead = pendingReads.get(key);

                    if (pendingRead != null) {
                        // replace a queued read for the same pin
                        outgoing.remove(pendingRead);
                    }

                    // The map keeps pointing at the read now in outgoing, so the next read for
                    // this pin can remove it.
                    pendingReads.put(key, readAction);
                    outgoing.add(action);

                }

                return true;

            }

        }

        return false;
    }

    @Override
    protected void enqueue(ServerAction action) {
        // Used by WriteThrottler's flush, so it skips the throttle; the queue is unbounded, so
        // offer does not refuse the action.
        outgoing.offer(action);
    }

    @Override
    protected boolean isRunning() {
        return pollingEnabled;
    }

    @Override
    protected boolean needsPing() {
        // No pings are sent on this transport.
        return false;
    }

    @Override
    protected Collection<Project> getProjects() {
        return projects;
    }

    public abstract BluetoothDevice getBluetoothDevice();

    @Override
    public ServerAction takeAction(byte actionId, int id) {
        // Both take methods delegate to actionStore, which drops the entry as it returns it.
        return actionStore.removeAction(actionId, id);
    }

    @Override
    public ServerAction takeActionByMessageId(int id) {
        return actionStore.removeActionByMessageId(id);
    }

    /**
     * Drops queued traffic and throttle state without touching the connection fields.
     */
    void resetState() {
        writeThrottler.cancel();
        pendingReads.clear();
        outgoing.clear();
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * The flags are set before the threads start, so any loop that checks running or isRunning
     * sees them already true.
     */
    protected void start() {
        pollingEnabled = true;
        running = true;

        executor = Executors.newFixedThreadPool(2);
        executor.execute(poller = createTransport());
        executor.execute(new BleOnlyTransport(this));

        // The login delay and its timeout are both measured from this call.
        scheduler.postDelayed(loginTask, getLoginDelay());
        scheduler.postDelayed(authTimeoutTask, getAuthTimeout());
    }

    protected abstract WriteThread createTransport();

    /**
     * Waits at most about 500 ms for a clean stop, then interrupts the threads and waits up to 500
     * ms more; if the caller is interrupted, it also forces shutdownNow and keeps its interrupt
     * flag set.
     */
    private void stopExecutor() {
        if (executor == null) {
            return;
        }
        if (poller != null) {
            poller.setRunning(false);
        }
        executor.shutdown();
        try {
            if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
                executor.awaitTermination(500, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException ex) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reads one frame from the buffer's position: a byte action id, a message id read by
     * BufferUtils, then a short that is a status when the action id is 0 and a payload length
     * otherwise. It returns a new buffer holding only the bytes after a dispatched frame. When
     * nothing was dispatched, it returns the same buffer, moved past the header.
     */
    ByteBuffer parseAndDispatch(ByteBuffer buffer) throws IOException {

        // parse data

        final byte actionId = buffer.get();
        final int messageId = BufferUtils.readMessageId(buffer);
        final short lenOrStatus = buffer.getShort();
        boolean messageSent = false;

        if (actionId == 0) { // responses always have header with actionId = 0

            log.debug("parseAndSend: actionId={} messageId={} codeOrLength={}", actionId, messageId, lenOrStatus);

            // A status reply is matched against a stored action of id 2 with this message id; only
            // a BluetoothLoginAction there counts as the login answer.
            final ServerAction correspondingAction = actionStore.removeAction((byte) 2, messageId);
            if (correspondingAction instanceof BluetoothLoginAction) {

                onAuthResult(lenOrStatus);
                messageSent = true;

            } else {

                // Status 18 carries an extra int, read here as a project id.
                if (lenOrStatus == 18) {
                    final int projectId = buffer.getInt();
                    listener.onResponse(getTransportId(), new ResponseWithProjectId(messageId, lenOrStatus, projectId));
                    messageSent = true;
                } else {
                    listener.onResponse(getTransportId(), new Response(messageId, lenOrStatus));
                    messageSent = true;
                }
            }

        } else {

            // Masking keeps lengths above 32767 positive: a short of -1 means 65535 bytes.
            final int length = lenOrStatus & 0xFFFF; // payload length is an unsigned short

            // If the payload is not all there, nothing is dispatched and messageSent stays false.
            if (length <= buffer.limit() - buffer.position()) { // whole payload is available

                byte[] array = new byte[length];
                log.debug("parseAndSend: actionId={} messageId={} codeOrLength={} message={}", actionId, messageId, lenOrStatus, new String(array));
                buffer.get(array);

                // shuffle around depending on the kind of message

                if (actionId == 2) {

                    // This is the device's login: its payload must equal this project's BLE device
                    // token, otherwise status 3 is both passed to onAuthResult and sent back.
                    String token = getDeviceToken();
                    short status = ServerResponse.OK;
                    if (!new String(array).equals(token)) {
                        status = 3;
                    }

                    onAuthResult(status);

                    ServerResponse response = new ServerResponse(messageId, status, (byte) 0);
                    outgoing.add(response);
                    messageSent = true;

                } else if (actionId == 6) {

                    // Action ids 6 and 17 are only acknowledged with OK.
                    ServerResponse response = new ServerResponse(messageId, ServerResponse.OK, (byte) 0);
                    outgoing.add(response);
                    messageSent = true;

                } else if (actionId == 17) {

                    ServerResponse response = new ServerResponse(messageId, ServerResponse.OK, (byte) 0);
                    outgoing.add(response);
                    messageSent = true;

                } else if (actionId == 11
                        || actionId == 24
                        || actionId == 60) {

                    // payload is decompressed before dispatching
                    BinaryMessageBase messageBase = new BinaryMessageBase(actionId, messageId, DecompressUtils.inflate(array));
                    listener.onMessage(getTransportId(), messageBase);
                    messageSent = true;

                } else if (actionId == 19) {

                    // The payload is prefixed with the selected project and device before
                    // verification; a message that fails verification gets no reply and leaves the
                    // buffer uncompacted.
                    String message = HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId), new String(array));
                    if (HardwareMessage.verify(message, 4)) {

                        MessageBase messageBase = new MessageBase(actionId, messageId, message);
                        listener.onMessage(getTransportId(), messageBase);
                        messageSent = true;
                    }

                } else if (actionId == 20 || actionId == 25) {

                    String message = HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId), new String(array));
                    if (HardwareMessage.verify(message)) {

                        MessageBase messageBase = new MessageBase(actionId, messageId, message);
                        listener.onMessage(getTransportId(), messageBase);
                        messageSent = true;

                    }

                } else {

                    // Any other action id is passed on with the raw payload as a string.
                    MessageBase messageBase = new MessageBase(actionId, messageId, new String(array));
                    listener.onMessage(getTransportId(), messageBase);
                    messageSent = true;

                }
            }

        }

        if (messageSent) {
            // Copies the unread bytes into a fresh buffer at position 0, so the next frame starts
            // at its beginning.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            buffer = ByteBuffer.wrap(bytes);
        }

        return buffer;
    }

}
