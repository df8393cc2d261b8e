/*
 * Runs a background loop that, every 250 ms while the transport stays running, builds read
 * requests for active frequency widgets whose interval has elapsed and sends them. When the
 * transport asks for pings, it also sends one after more than 30 seconds without a ping.
 * Subclasses choose which projects to poll through shouldPoll, may narrow the device connection
 * types through getConnectionTypes, and get onStop once the loop ends. collectReadActions relies
 * on isDue stamping each due widget's request time. It rolls that stamp back for widgets whose
 * device uses a connection type outside the list, so those widgets stay due.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.enums.ConnectionType;
import com.zenbefen.android.model.protocol.action.user.PingAction;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.FrequencyWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Polls the frequency widgets of the transport's projects and sends periodic pings.
 */
public abstract class ActionPoller implements Runnable {

    /**
     * Used by send and sendAll and set to null when run ends, so neither must be called after
     * that.
     */
    private Transport transport;
    /**
     * Starts at construction time, so the first ping goes out only after 30 seconds have passed.
     */
    private long lastPingTime;

    /**
     * Defaults to every connection type, so no device is filtered out unless a subclass overrides
     * this.
     */
    protected ConnectionType[] getConnectionTypes() {
        return ConnectionType.values();
    }

    protected abstract boolean shouldPoll(Project project);

    protected abstract void onStop();

    public ActionPoller(Transport transport) {
        this.transport = transport;
        this.lastPingTime = System.currentTimeMillis();
    }

    protected void send(ServerAction action) {
        transport.send(action);
    }

    @Override
    public void run() {
        // transport.running ends the loop, while isRunning only pauses polling: when it is false
        // the loop keeps sleeping and checking without sending anything.
        while (transport.running) {
            if (transport.isRunning()) {
                Collection<Project> projects = transport.getProjects();
                for (Project project : projects) {
                    if (shouldPoll(project)) {
                        ArrayList<ServerAction> actions = collectReadActions(project, getConnectionTypes());
                        sendAll(actions);
                    }
                }

                if (transport.needsPing()) {
                    long now = System.currentTimeMillis();
                    // Strictly more than 30000 ms must have passed: with the last ping at 10000, a
                    // pass at 40000 sends nothing and one at 40001 pings and moves the mark to
                    // 40001.
                    if (now - lastPingTime > 30000L) {
                        PingAction pingAction = new PingAction();
                        send(pingAction);
                        lastPingTime = now;
                    }
                }
            }
            // The 250 ms sleep sets how often due widgets are noticed; an interrupt only shortens
            // one sleep, and the loop carries on while running stays true.
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
            }
        }
        transport = null;
        onStop();
    }


    /**
     * Collect all needed READ Actions for Project- widgets that needs to refresh their values by poller
     *
     * @param project The Project to collect actions for
     * @return ArrayList of collected actions.
     */
    private static ArrayList<ServerAction> collectReadActions(Project project, ConnectionType ... connectionTypes) {
        ArrayList<ServerAction> serverActions = new ArrayList<>();

        List<com.zenbefen.android.model.widget.Widget> allWidgets = project.getAllWidgets();

        int projectId = project.getId();

        for (com.zenbefen.android.model.widget.Widget widget : allWidgets) {
            if (widget instanceof FrequencyWidget) {
                FrequencyWidget frequency = (FrequencyWidget) widget;
                long lastPollTS = frequency.getLastRequestTS();

                // isActive is tested first, so an inactive widget keeps its old request time; when
                // due, isDue has already stamped the current time, and lastPollTS holds the
                // earlier value for a rollback.
                if (widget.isActive() && isDue(frequency)) {
                    // A frequency widget that is not one-pin is cast to MultiPinWidget and gets
                    // one read per non-null pin.
                    if (widget instanceof OnePinWidget) {
                        OnePinWidget onePinWidget = (OnePinWidget) widget;

                        if (containsConnectionType(project.getDevice(onePinWidget.getTargetId()).getConnectionType(), connectionTypes)) {
                            ReadValueAction action = new ReadValueAction(onePinWidget.getUiPin(), projectId, onePinWidget.getTargetId());
                            serverActions.add(action);
                        } else {
                            // The device's connection type is not in the requested list, so the
                            // stamp set by isDue is undone and the widget remains due for the next
                            // pass.
                            frequency.setLastRequestTS(lastPollTS);
                        }
                    } else {
                        MultiPinWidget multiPinWidget = (MultiPinWidget) widget;

                        if (containsConnectionType(project.getDevice(multiPinWidget.getTargetId()).getConnectionType(), connectionTypes)) {
                            int pinsCount = multiPinWidget.getPinsCount();
                            for (int i = 0; i < pinsCount; i++) {
                                Pin pin = multiPinWidget.getUiPin(i);
                                if (pin != null) {
                                    ReadValueAction action = new ReadValueAction(
                                            pin, projectId, multiPinWidget.getTargetId()
                                    );
                                    serverActions.add(action);
                                }
                            }
                        } else {
                            frequency.setLastRequestTS(lastPollTS);
                        }
                    }

                }
            }
        }

        return serverActions;
    }

    private static boolean containsConnectionType(ConnectionType connectionType, ConnectionType ... connectionTypes) {
        for (ConnectionType currentConnectionType : connectionTypes) {
            if (connectionType == currentConnectionType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the widget is due for a read and, if so, stamps the request time.
     *
     * @return {@code true}  if the poller has to execute a read command {@code false} otherwise
     */
    private static boolean isDue(FrequencyWidget frequency) {
        long currentTime = System.currentTimeMillis();
        // A frequency of zero or less never polls; the comparison is strict, so with frequency
        // 1000 and last request 5000 the widget is due from 6001, not at 6000.
        if (frequency.getFrequency() > 0 && currentTime > frequency.getLastRequestTS() + frequency.getFrequency()) {
            // The stamp is written here as a side effect of the check, which is why
            // collectReadActions restores it when it does not send.
            frequency.setLastRequestTS(currentTime);
            return true;
        }

        return false;
    }

    /**
     * Sends each of the given actions through the transport.
     *
     * @param serverActions The list to send
     */
    private void sendAll(ArrayList<ServerAction> serverActions) {
        // Goes straight to transport.send rather than this class's send, so a subclass override of
        // send is bypassed here.
        for (ServerAction serverAction : serverActions) {
            transport.send(serverAction);
        }
    }

}
