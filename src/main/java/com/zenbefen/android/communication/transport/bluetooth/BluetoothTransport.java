/*
 * Carries server actions for one project over a Bluetooth serial socket. An ActivateAction checks
 * the permission, finds the project's Bluetooth serial widget and calls start(), which builds an
 * executor running a BluetoothReader and a BleProjectMonitor. Outgoing actions and locally built
 * acknowledgements go into the shared priority sendQueue, which a SocketWriter drains. Writes may
 * be deferred by the WriteThrottler, and a newer read replaces an unsent older one. A lost link
 * while running schedules reconnect() after 1000 ms. DeactivateAction or disconnect() tear
 * everything down through stop().
 */
package com.zenbefen.android.communication.transport.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.communication.transport.FastActionKey;
import com.zenbefen.android.communication.transport.PendingActionStore;
import com.zenbefen.android.communication.transport.ResponseListener;
import com.zenbefen.android.communication.transport.Transport;
import com.zenbefen.android.communication.transport.WriteThrottler;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.MessageBase;
import com.zenbefen.android.model.protocol.Response;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.protocol.action.project.ActivateAction;
import com.zenbefen.android.model.protocol.action.project.DeactivateAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;
import com.zenbefen.android.model.widget.other.BluetoothSerial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import com.lorrarix.poster.TaskScheduler;

public class BluetoothTransport extends Transport {

    /**
     * Handed to every BluetoothReader built by start() and reconnect().
     */
    private final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Replaced on each start() or reconnect(). stopExecutor() shuts the old executor down after
     * asking it to close the reader's socket.
     */
    private ExecutorService executor;

    /**
     * Actions the SocketWriter has numbered and written, held until takeAction or
     * takeActionByMessageId removes the match.
     */
    final PendingActionStore pendingActions = new PendingActionStore();
    private BluetoothReader reader;
    /**
     * Filled by send(), enqueue() and handleMessage() and consumed by the SocketWriter thread.
     */
    final PriorityBlockingQueue<Object> sendQueue;
    /**
     * Latest queued read per FastActionKey, so send() can pull an older unsent read for the same
     * key out of sendQueue. Emptied by clearQueues().
     */
    private final ConcurrentHashMap<FastActionKey, ReadValueAction> pendingReads =
            new ConcurrentHashMap<>();

    /**
     * Read from the monitor and writer threads. stop() clears it.
     */
    public volatile boolean connected;

    /**
     * Keeps repeated onConnectionLost calls from posting more than one reconnect. Reset by
     * reconnect() and stop().
     */
    private boolean reconnectScheduled = false;
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            reconnect();
        }
    };
    private TaskScheduler scheduler;

    private int targetId;
    private String deviceName;
    /**
     * Holds at most the project from the last ActivateAction. It is set even when activation later
     * fails.
     */
    private List<Project> projects = new ArrayList<>();
    private ResponseListener listener;
    private WriteThrottler frequencyController;
    private CommunicationService service;

    public BluetoothTransport(int transportId, CommunicationService service) {
        super(transportId);
        // The initial capacity is only a hint: the queue is unbounded, so add and offer never
        // block.
        this.sendQueue = new PriorityBlockingQueue<>(2, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // Smaller values leave the queue first. Between two actions, a ReadValueAction on
                // the left sorts after the other; otherwise lower ids go first, e.g. id 3 before
                // id 7. A ServerResponse on the left sorts after anything, and any other pairing
                // returns -1, so acknowledgements follow queued actions.
                if (lhs instanceof ServerAction && rhs instanceof ServerAction) {
                    if (lhs instanceof ReadValueAction) {
                        return 1;
                    } else if (rhs instanceof ReadValueAction) {
                        return -1;
                    }

                    int lhsId = ((ServerAction) lhs).getId();
                    int rhsId = ((ServerAction) rhs).getId();

                    return lhsId < rhsId ? -1 : lhsId == rhsId ? 0 : 1;
                } else if (lhs instanceof ServerResponse) {
                    return 1;
                }

                return -1;
            }
        });
        this.service = service;
        this.listener = service.getTransportListener();
        this.scheduler = new TaskScheduler();
        this.frequencyController = new WriteThrottler(this, scheduler);
    }

    private void notifyResponse(ServerResponse response) {
        // Notifications are dropped when the service supplied no listener.
        if (listener != null) {
            listener.onServerResponse(getTransportId(), response);
        }
    }

    private void start(BluetoothSerial widget) {
        // The previous session is torn down first, so only one reader and writer use this
        // transport.
        stopExecutor(executor);
        // Set before the tasks start, because SocketWriter loops only while running is true.
        running = true;

        // Target id and name are kept for isActionAllowed and for every later reconnect().
        this.targetId = widget.getTargetId();
        this.deviceName = widget.getName();

        frequencyController.cancel();

        // Four threads, for the reader, the monitor, the SocketWriter added by startWriter, and
        // the socket closer that stopExecutor submits.
        this.executor = Executors.newFixedThreadPool(4);
        reader = new BluetoothReader(this, deviceName, SPP_UUID);
        executor.execute(reader);
        executor.execute(new BleProjectMonitor(this));
    }

    /**
     * Blocks the caller for up to about one second: 500 ms for an orderly finish, then shutdownNow
     * and another 500 ms.
     */
    private void stopExecutor(ExecutorService executor) {
        if (executor == null) {
            return;
        }

        if (reader != null) {
            if (!executor.isTerminated()) {
                //submitting the task for closing the socket on the executor
                try {
                    // Submitted before shutdown() so the pool still accepts it. A pool already
                    // shut down rejects it, and that is ignored.
                    executor.execute(reader.createSocketCloser());
                } catch (RejectedExecutionException ree) {
                    //empty
                }
            }
            // Cleared whether or not the closer ran, so a later call does not submit it again.
            reader = null;
        }

        executor.shutdown();
        try {
            if (!executor.awaitTermination(500L, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
                executor.awaitTermination(500L, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException ex) {
            // The interrupt flag is restored so the caller's thread still sees it.
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Drops throttled writes, tracked reads and everything still queued, so nothing from the lost
     * link is sent over the next one.
     */
    private void clearQueues() {
        frequencyController.cancel();
        pendingReads.clear();
        sendQueue.clear();
    }

    /**
     * Runs from the scheduler after onConnectionLost. It reuses the deviceName from the last
     * start() and leaves running set, so the new writer loop continues.
     */
    private void reconnect() {
        reconnectScheduled = false;
        notifyResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_CONNECTING));

        this.executor = Executors.newFixedThreadPool(5);
        reader = new BluetoothReader(this, deviceName, SPP_UUID);
        executor.execute(reader);
        executor.execute(new BleProjectMonitor(this));
    }

    @Override
    public ServerAction takeAction(byte actionId, int messageId) {
        // Pulls the action matching both ids out of pendingActions, so a second reply for the same
        // ids finds nothing.
        return pendingActions.removeAction(actionId, messageId);
    }

    @Override
    public ServerAction takeActionByMessageId(int messageId) {
        return pendingActions.removeActionByMessageId(messageId);
    }

    /**
     * Incoming messages of types 2, 6 and 17 are acknowledged here with an OK ServerResponse,
     * queued behind pending actions. All other types go to the listener with this transport's id.
     */
    void handleMessage(byte type, final MessageBase message) {
        if (type == 2) {
            ServerResponse response = new ServerResponse(
                    message.getMessageId(), ServerResponse.OK, (byte) 0x0);
            sendQueue.add(response);
        } else if (type == 6) {
            ServerResponse response = new ServerResponse(
                    message.getMessageId(), ServerResponse.OK, (byte) 0x0);
            sendQueue.add(response);
        } else if (type == 17) {
            ServerResponse response = new ServerResponse(
                    message.getMessageId(), ServerResponse.OK, (byte) 0x0);
            sendQueue.add(response);
        } else {
            listener.onMessage(getTransportId(), message);
        }
    }

    void forwardResponse(byte actionCode, Response response) {
        // Responses to action code 2 are swallowed. All others are passed on.
        if (actionCode != 2) {
            listener.onResponse(getTransportId(), response);
        }
    }

    void startWriter(BluetoothSocket socket) {
        // Needs the executor built by start() or reconnect(). Running the writer on that pool lets
        // stopExecutor end it with the reader.
        executor.execute(new SocketWriter(this, socket));
    }

    @Override
    public boolean isActionAllowed(ServerAction action) {
        // Ids 6, 7, 8 and 17 always pass. Id 20 passes only for write or read value actions. Ids
        // 10 and 28 pass unless a DeviceServerAction names another device: with targetId 3, device
        // 5 is refused. Every other id is refused.
        boolean allowed;

        switch (action.getActionId()) {
            case 6:
            case 7:
            case 8:
            case 17:
                allowed = true;
                break;
            case 20:
                allowed = action instanceof WriteValueAction
                        || action instanceof ReadValueAction;
                break;
            case 10:
            case 28:
                allowed = !(action instanceof DeviceServerAction) || ((DeviceServerAction) action).getDeviceId() == targetId;
                break;
            default:
                allowed = false;
        }

        return allowed;
    }

    @Override
    public void disconnect() {
        stop();
    }

    @Override
    public boolean send(ServerAction action) {
        //check for activate
        if (action instanceof ActivateAction) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(service, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                notifyResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_NOT_ALLOWED));
                return true;
            }

            ActivateAction activateAction = (ActivateAction) action;
            Project project = service.application.getProject(activateAction.getProjectId());
            if (project == null) {
                notifyResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_DISCONNECTED));
                return false;
            }
            // Set before the widget checks, so getProjectId reports this project even if start()
            // is never reached.
            this.projects = Collections.singletonList(project);

            Widget bleWidget = project.getWidgetByType(WidgetType.BLUETOOTH_SERIAL);
            if (bleWidget == null) {
                notifyResponse(new ServerResponse(-200, ServerResponse.BLUETOOTH_DISCONNECTED));
                return false;
            }

            BluetoothSerial widget = (BluetoothSerial) bleWidget;
            if (TextUtils.isEmpty(widget.getName())) {
                return false;
            }

            // The wake lock stays held until stop() finds no active project in the application.
            service.acquireWakeLock();
            start(widget);
            return true;
        } else if (action instanceof DeactivateAction) {
            boolean wasRunning = running;
            stop();
            return wasRunning;
        } else if (running) {
            //write value actions may be held back by the widget's write frequency
            if (action instanceof WriteValueAction) {
                WriteValueAction writeAction = (WriteValueAction) action;
                Project project = service.application.getProject(writeAction.getProjectId());
                if (project != null) {
                    Widget widget = project.getWidget(writeAction.getWidgetId());
                    if (widget instanceof WriteFrequencyWidget) {
                        WriteFrequencyWidget frequencyWidget = (WriteFrequencyWidget) widget;
                        // A deferred write reports success without entering sendQueue.
                        if (frequencyController.shouldDefer(writeAction, frequencyWidget)) {
                            return true;
                        }
                    }
                }
            } else if (action instanceof ReadValueAction) {
                // Coalesces reads. If two reads with the same key arrive before the writer takes
                // the first, the first is removed and only the second is sent. If the first was
                // already taken, remove finds nothing and both go out.
                ReadValueAction readAction = (ReadValueAction) action;
                FastActionKey key = new FastActionKey(readAction);
                ReadValueAction pendingAction = pendingReads.get(key);
                if (pendingAction != null) {
                    sendQueue.remove(pendingAction);
                }
                pendingReads.put(key, readAction);
            }

            sendQueue.add(action);
        }

        return running;
    }

    @Override
    protected void enqueue(ServerAction action) {
        // Bypasses the throttle, read coalescing and the running check.
        sendQueue.offer(action);
    }

    @Override
    protected boolean isRunning() {
        // Reports the link state rather than running, which only says a session was activated.
        return connected;
    }

    @Override
    protected boolean needsPing() {
        return true;
    }

    @Override
    protected Collection<Project> getProjects() {
        return projects;
    }

    ResponseListener getListener() {
        return listener;
    }

    protected void stop() {
        // Both flags are cleared first so the writer loop and the monitor stop polling before the
        // executor is shut down.
        running = false;
        connected = false;

        // A reconnect posted by onConnectionLost is cancelled, so a stopped transport does not
        // come back up.
        scheduler.removeCallbacks(reconnectTask);
        reconnectScheduled = false;
        stopExecutor(executor);
        if (!service.application.hasActiveProject()) {
            service.releaseWakeLock();
        }
    }

    void onConnectionLost() {
        clearQueues();
        // While running, only the first loss schedules a reconnect. A second failure within the
        // 1000 ms delay only clears the queues. When not running, the transport is fully stopped.
        if (running) {
            clearQueues();
            if (!reconnectScheduled) {
                reconnectScheduled = true;
                // The old pool is shut down before the delay, so the reader and writer are gone
                // when reconnect() builds new ones.
                stopExecutor(executor);
                scheduler.postDelayed(reconnectTask, 1000L);
            }
        } else {
            stop();
        }
    }

    public int getTargetId() {
        return targetId;
    }

    int getProjectId() {
        // Returns -1 before any ActivateAction has stored a project.
        return projects.isEmpty() ? -1 : projects.get(0).getId();
    }

}
