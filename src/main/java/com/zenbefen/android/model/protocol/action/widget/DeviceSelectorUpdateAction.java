/*
 * Builds a project-server action that reports which entry a device selector now shows, encoding it
 * as an update on a virtual pin whose index is the selector's id. The selector id is kept as a
 * field and is carried through a Parcel after the superclass state.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class DeviceSelectorUpdateAction extends ProjectServerAction {

    public static final Parcelable.Creator<DeviceSelectorUpdateAction> CREATOR = new Parcelable.Creator<DeviceSelectorUpdateAction>() {
        @Override
        public DeviceSelectorUpdateAction createFromParcel(Parcel in) {
            return new DeviceSelectorUpdateAction(in);
        }

        @Override
        public DeviceSelectorUpdateAction[] newArray(int size) {
            return new DeviceSelectorUpdateAction[size];
        }
    };

    private int deviceSelectorId;

    public DeviceSelectorUpdateAction(int projectId, int deviceSelectorId, int selectionIndex) {
        super(projectId, (byte) 20);
        this.deviceSelectorId = deviceSelectorId;
        ActionBodyBuilder body = new ActionBodyBuilder();
        // The selection index is sent as decimal text, so selecting index 3 on selector 12 becomes
        // the value "3" on virtual pin 12.
        body.projectId(projectId)
                .pinType(PinType.VIRTUAL.code)
                .update()
                .pinIndex(deviceSelectorId)
                .value(String.valueOf(selectionIndex));
        setActionString(body.build());
    }

    private DeviceSelectorUpdateAction(Parcel in) {
        super(in);
        // Read right after super(in), in the same position writeToParcel writes it.
        this.deviceSelectorId = in.readInt();
    }

    public int getDeviceSelectorId() {
        return deviceSelectorId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.deviceSelectorId);
    }
}
