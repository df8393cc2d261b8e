/*
 * Base for a connection that sends server actions, hands back actions awaiting replies, filters
 * what it accepts, and supplies ActionPoller with projects and polling and ping switches.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.ServerAction;

import java.util.Collection;

/**
 * Common transport class.
 *
 */
public abstract class Transport {

    private final int transportId;
    /**
     * Public and volatile because ActionPoller's loop, on another thread, keeps going only while
     * this is true.
     */
    public volatile boolean running = false;

    public Transport(int transportId) {
        this.transportId = transportId;
    }

    public final int getTransportId() {
        return transportId;
    }

    public abstract ServerAction takeAction(byte actionId, int id);

    public abstract ServerAction takeActionByMessageId(int id);

    public boolean isActionAllowed(ServerAction serverAction) {
        return true;
    }

    public abstract void disconnect();

    public abstract boolean send(ServerAction serverAction);

    protected abstract void enqueue(ServerAction serverAction);

    protected abstract boolean isRunning();

    protected abstract boolean needsPing();

    protected abstract Collection<Project> getProjects();

}
