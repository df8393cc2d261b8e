/*
 * Builds the server action that removes one template from a device-tiles widget.
 * HardwareMessage.create receives the action id, the widget id and the template id. No JSON is
 * sent, and no getters expose the stored ids, so they are only carried through the Parcel.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Delete device tile template action
 */
public class DeleteDeviceTilesTemplateAction extends ProjectServerAction {

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<DeleteDeviceTilesTemplateAction> CREATOR = new Parcelable.Creator<DeleteDeviceTilesTemplateAction>() {

        public DeleteDeviceTilesTemplateAction createFromParcel(Parcel source) {
            return new DeleteDeviceTilesTemplateAction(source);
        }

        public DeleteDeviceTilesTemplateAction[] newArray(int size) {
            return new DeleteDeviceTilesTemplateAction[size];
        }
    };

    private int widgetId;
    private int templateId;

    /**
     * Only the template's id is needed here, not a TileTemplate object. The byte code is handed
     * unchanged to the superclass.
     */
    public DeleteDeviceTilesTemplateAction(int id, int deviceTilesId, int templateId) {
        super(id, (byte) 69);
        widgetId = deviceTilesId;
        this.templateId = templateId;

        setActionString(HardwareMessage.create(id, deviceTilesId, templateId));
    }

    /**
     * Restores widgetId and then templateId, matching writeToParcel, after super(source) has read
     * the superclass's part.
     */
    private DeleteDeviceTilesTemplateAction(Parcel source) {
        super(source);
        this.widgetId = source.readInt();
        this.templateId = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
        dest.writeInt(templateId);
    }

}
