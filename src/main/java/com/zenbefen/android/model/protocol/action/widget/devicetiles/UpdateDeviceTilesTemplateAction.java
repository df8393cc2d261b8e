/*
 * Builds the server action that sends changed tile template contents to a device-tiles widget. It
 * serializes the TileTemplate to JSON with the shared widget Gson and passes the action id, the
 * widget id and the JSON to HardwareMessage.create. The widget and template ids are kept for
 * callers to read back and are written to the Parcel after the superclass's data.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.utils.WidgetGsonFactory;

/**
 * Update device tile template action
 */
public class UpdateDeviceTilesTemplateAction extends ProjectServerAction {

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<UpdateDeviceTilesTemplateAction> CREATOR = new Parcelable.Creator<UpdateDeviceTilesTemplateAction>() {

        public UpdateDeviceTilesTemplateAction createFromParcel(Parcel source) {
            return new UpdateDeviceTilesTemplateAction(source);
        }

        public UpdateDeviceTilesTemplateAction[] newArray(int size) {
            return new UpdateDeviceTilesTemplateAction[size];
        }
    };

    private int widgetId;
    private int tileTemplateId;

    /**
     * tileTemplate must be non-null, because getId() and the JSON conversion both read it. The
     * template's own id is stored, while the JSON carries the full contents.
     */
    public UpdateDeviceTilesTemplateAction(int id, int deviceTilesId, TileTemplate tileTemplate) {
        super(id, (byte) 68);
        widgetId = deviceTilesId;
        tileTemplateId = tileTemplate.getId();

        String json = WidgetGsonFactory.getGson().toJson(tileTemplate);
        setActionString(HardwareMessage.create(id, deviceTilesId, json));
    }

    /**
     * Reads widgetId and then tileTemplateId, the order writeToParcel uses; changing only one side
     * misaligns the fields.
     */
    private UpdateDeviceTilesTemplateAction(Parcel source) {
        super(source);
        this.widgetId = source.readInt();
        this.tileTemplateId = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTileTemplateId() {
        return tileTemplateId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
        dest.writeInt(tileTemplateId);
    }

}
