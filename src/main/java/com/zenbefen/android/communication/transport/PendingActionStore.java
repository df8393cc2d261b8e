/*
 * Keeps actions awaiting an answer, indexed first by action id and then by message id. A second
 * index maps message id to action id, so an action can also be taken back by message id alone.
 * Forward-hardware actions are never stored, and removal through either path also drops the
 * message-id index entry.
 */
package com.zenbefen.android.communication.transport;

import android.util.SparseArray;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.action.ForwardHardwareAction;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-flight action store.
 *
 */
public final class PendingActionStore {

    private final ConcurrentHashMap<Byte, ConcurrentHashMap<Integer, ServerAction>> actionsByType = new ConcurrentHashMap<>();
    /**
     * Holds one action id per message id, so if the same message id is added under two action ids,
     * the later add wins here.
     */
    private final SparseArray<Byte> typeByMessageId = new SparseArray<>();

    /**
     * Returns null when nothing of that action id was stored or the message id is not under it.
     */
    public ServerAction removeAction(byte actionId, int messageId) {
        final ConcurrentHashMap<Integer, ServerAction> actionsForType = actionsByType.get(actionId);
        return actionsForType == null ? null : removeAction(actionsForType, messageId);
    }

    /**
     * Looks up the action id by message id first; a message id unknown to the index yields null.
     */
    public ServerAction removeActionByMessageId(int messageId) {
        final Byte actionId = typeByMessageId.get(messageId);
        typeByMessageId.remove(messageId);
        final ConcurrentHashMap<Integer, ServerAction> actionsForType = actionId == null ? null : actionsByType.get(actionId);
        return actionsForType == null ? null : removeAction(actionsForType, messageId);
    }

    private ServerAction removeAction(ConcurrentHashMap<Integer, ServerAction> actionsForType, int messageId) {
        typeByMessageId.remove(messageId);
        return actionsForType == null ? null : actionsForType.remove(messageId);
    }

    public void clear() {
        for (ConcurrentHashMap<Integer, ServerAction> map : actionsByType.values()) {
            map.clear();
        }
        actionsByType.clear();
        typeByMessageId.clear();
    }

    public void add(ServerAction serverAction) {
        if (!(serverAction instanceof ForwardHardwareAction)) {
            final byte actionId = serverAction.getActionId();
            ConcurrentHashMap<Integer, ServerAction> actionsForType = actionsByType.get(actionId);
            // Per-type maps are created on first use and kept until clear.
            if (actionsForType == null) {
                actionsForType = new ConcurrentHashMap<>();
                actionsByType.put(actionId, actionsForType);
            }
            final int messageId = serverAction.getId();
            // A second add with the same action id and message id replaces the earlier action.
            actionsForType.put(messageId, serverAction);
            typeByMessageId.put(messageId, actionId);
        }
    }

    public boolean contains(ServerAction serverAction) {
        final ConcurrentHashMap<Integer, ServerAction> actionsForType = actionsByType.get(serverAction.getActionId());
        return actionsForType != null && actionsForType.containsKey(serverAction.getId());
    }

}
