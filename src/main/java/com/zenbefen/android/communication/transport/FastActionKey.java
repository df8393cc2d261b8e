/*
 * A value key naming one pin of one device in one project, built from either a read or a write
 * action. A read and a write with the same four values give equal keys. WriteThrottler and
 * BluetoothTransport use it as a ConcurrentHashMap key.
 */
package com.zenbefen.android.communication.transport;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.widget.ReadValueAction;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;

public class FastActionKey {

    private int projectId;
    private int deviceId;
    private int pinIndex;
    private PinType pinType;

    private FastActionKey(int projectId, int deviceId, int pinIndex, PinType pinType) {
        this.projectId = projectId;
        this.deviceId = deviceId;
        this.pinIndex = pinIndex;
        this.pinType = pinType;
    }

    /**
     * Unique key constructor for {@link ReadValueAction}.
     */
    public FastActionKey(ReadValueAction action) {
        this(action.getProjectId(), action.getDeviceId(), action.getPinIndex(), action.getPinType());
    }

    /**
     * Unique key constructor for {@link WriteValueAction}.
     */
    FastActionKey(WriteValueAction action) {
        this(action.getProjectId(), action.getDeviceId(), action.getPinIndex(), action.getPinType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so only exact FastActionKey instances compare
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        FastActionKey that = (FastActionKey) o;

        if (projectId != that.projectId) return false;
        if (deviceId != that.deviceId) return false;
        if (pinIndex != that.pinIndex) return false;
        if (pinType != that.pinType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = projectId;
        result = 31 * result + deviceId;
        result = 31 * result + pinIndex;
        // Standard 31-multiplier mix over the same four fields that equals compares; a null
        // pinType adds 0. For example, project 1, device 0 and pin 5 give ((1*31+0)*31+5)*31 =
        // 29946 before the pin type's hash is added.
        result = 31 * result + (pinType != null ? pinType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FastActionKey{" +
                "projectId=" + projectId +
                ", deviceId=" + deviceId +
                ", pinIndex=" + pinIndex +
                ", pinType=" + pinType +
                '}';
    }

}
