/*
 * Collects a target, pin type, access mode, pin index and optional value, then build turns them
 * into a hardware message via HardwareMessage.create; the target part depends on which ids were
 * set, and an incomplete builder yields an empty string.
 */
package com.zenbefen.android.model.protocol.action;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.protocol.HardwareMessage;

public final class ActionBodyBuilder {

    /**
     * -1 marks an unset projectId, deviceId or pinIndex, so a real value of -1 in any of them
     * cannot be told apart from unset.
     */
    private static final int NO_DEVICE = -1;
    /**
     * Passing this as projectId makes build leave out the target part entirely.
     */
    private static final int NO_DASHBOARD = -666;
    private String value;
    private int projectId = NO_DEVICE;
    private int deviceId = NO_DEVICE;
    private char pinType = '\0';
    private char mode = '\0';
    private int pinIndex = NO_DEVICE;

    /**
     * Private so the mode can only become 'r', 'u' or 'w', through read, update or write.
     */
    private ActionBodyBuilder mode(char mode) {
        this.mode = mode;
        return this;
    }

    public String build() {
        // All four are required; if any is missing, build returns "" without raising an error.
        if (projectId != NO_DEVICE && pinIndex != NO_DEVICE && pinType != '\0' && mode != '\0') {
            if (NO_DASHBOARD == (projectId)) {
                if (value == null) {
                    return HardwareMessage.create(new String[]{String.valueOf(pinType) + String.valueOf(mode), String.valueOf(pinIndex)});
                } else {
                    return HardwareMessage.create(new String[]{String.valueOf(pinType) + String.valueOf(mode), String.valueOf(pinIndex), value});
                }
            } else if (NO_DEVICE == deviceId) {
                if (value == null) {
                    return HardwareMessage.create(new String[]{String.valueOf(projectId), String.valueOf(pinType) + String.valueOf(mode), String.valueOf(pinIndex)});
                } else {
                    return HardwareMessage.create(new String[]{String.valueOf(projectId), String.valueOf(pinType) + String.valueOf(mode), String.valueOf(pinIndex), value});
                }
            }
            //device id specified
            if (value == null) {
                return HardwareMessage.create(new String[]{projectId + "-" + deviceId, String.valueOf(pinType) + String.valueOf(mode), String.valueOf(pinIndex)});
            } else {
                // Reached when projectId is a real id and deviceId was set; projectId 5, deviceId
                // 2, pinType 'x', write, index 3 and value "1" give the parts {"5-2", "xw", "3",
                // "1"}.
                return HardwareMessage.create(new String[]{projectId + "-" + deviceId, String.valueOf(pinType) + String.valueOf(mode), String.valueOf(pinIndex), value});
            }
        }
        return "";
    }

    public ActionBodyBuilder deviceId(int deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ActionBodyBuilder pin(Pin pin) {
        // A null pin leaves pinType and pinIndex as they were.
        if (pin != null) {
            pinType = pin.getType().code;
            pinIndex = pin.getIndex();
        }
        return this;
    }

    public ActionBodyBuilder pinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
        return this;
    }

    public ActionBodyBuilder pinType(char pinType) {
        this.pinType = pinType;
        return this;
    }

    public ActionBodyBuilder projectId(int projectId) {
        this.projectId = projectId;
        return this;
    }

    public ActionBodyBuilder read() {
        return mode('r');
    }

    public ActionBodyBuilder update() {
        return mode('u');
    }

    /**
     * Stored as its decimal string, so value(7) and value("7") build the same message.
     */
    public ActionBodyBuilder value(int value) {
        this.value = String.valueOf(value);
        return this;
    }

    public ActionBodyBuilder value(String value) {
        this.value = value;
        return this;
    }

    public ActionBodyBuilder write() {
        return mode('w');
    }

}
