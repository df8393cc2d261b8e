/*
 * Builds the server action that sends a tile template to a device-tiles widget. The constructor
 * serializes the TileTemplate to JSON with the shared widget Gson. It then passes the action id,
 * the widget id and that JSON to HardwareMessage.create to form the action string. The widget and
 * template ids are kept so callers can read them back, and they are written to the Parcel after
 * the superclass's own data.
 */
package com.zenbefen.android.model.protocol.action.widget.devicetiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.interfaces.devicetiles.TileTemplate;
import com.zenbefen.android.utils.WidgetGsonFactory;

/**
 * Create device tile template action
 */
public class CreateDeviceTilesTemplateAction extends ProjectServerAction {

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<CreateDeviceTilesTemplateAction> CREATOR = new Parcelable.Creator<CreateDeviceTilesTemplateAction>() {

        public CreateDeviceTilesTemplateAction createFromParcel(Parcel source) {
            return new CreateDeviceTilesTemplateAction(source);
        }

        public CreateDeviceTilesTemplateAction[] newArray(int size) {
            return new CreateDeviceTilesTemplateAction[size];
        }
    };

    private int widgetId;
    private int tileTemplateId;

    /**
     * tileTemplate must be non-null, because both getId() and the JSON conversion read it. The
     * byte code is handed unchanged to the superclass.
     */
    public CreateDeviceTilesTemplateAction(int id, int deviceTilesId, TileTemplate tileTemplate) {
        super(id, (byte) 67);
        widgetId = deviceTilesId;
        tileTemplateId = tileTemplate.getId();

        String json = WidgetGsonFactory.getGson().toJson(tileTemplate);
        setActionString(HardwareMessage.create(id, deviceTilesId, json));
    }

    /**
     * Reads the two ids in the same order writeToParcel writes them. super(source) consumes the
     * superclass's part first, so changing either order on its own misaligns the fields.
     */
    private CreateDeviceTilesTemplateAction(Parcel source) {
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
