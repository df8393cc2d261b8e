/*
 * Device-scoped action with a fixed action id whose message is always retargeted at its own
 * project and device before being stored.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;

public final class ForwardHardwareAction extends DeviceServerAction {

    public static final Parcelable.Creator<ForwardHardwareAction> CREATOR = new Parcelable.Creator<ForwardHardwareAction>() {
        @Override
        public ForwardHardwareAction createFromParcel(Parcel in) {
            return new ForwardHardwareAction(in);
        }

        @Override
        public ForwardHardwareAction[] newArray(int size) {
            return new ForwardHardwareAction[size];
        }
    };

    public ForwardHardwareAction(int projectId, int deviceId, String actionString) {
        // 65 is the action id for every instance, whereas ForwardAction takes its action id as a
        // parameter.
        super((byte) 65, projectId, deviceId);
        // Place appropriate target in message parts, if action string already is in message form.
        String[] messageParts = HardwareMessage.split(actionString);
        // Whatever the first part of actionString was is replaced, so the caller's string must
        // already start with a target part; otherwise its first real part is lost.
        messageParts[0] = HardwareMessage.createTargetPair(projectId, deviceId);
        actionString = HardwareMessage.create(messageParts);
        setActionString(actionString);
    }

    private ForwardHardwareAction(Parcel in) {
        super(in);
    }

}
