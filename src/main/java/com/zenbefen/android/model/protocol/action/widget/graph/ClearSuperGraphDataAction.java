/*
 * Builds the server action that clears the history of a SuperGraph widget. It is addressed either
 * by the bare id or by a target pair built from the id and a target id. Both public constructors
 * send only the widget id after the address and fix streamIndex at -1; only a Parcel can bring in
 * a different stream index.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Deletion of history data of a SuperGraph widget
 */
public final class ClearSuperGraphDataAction extends ProjectServerAction {

    @SuppressWarnings({"hiding"})
    public static final Parcelable.Creator<ClearSuperGraphDataAction> CREATOR = new Parcelable.Creator<ClearSuperGraphDataAction>() {
        public ClearSuperGraphDataAction createFromParcel(Parcel source) {
            return new ClearSuperGraphDataAction(source);
        }

        public ClearSuperGraphDataAction[] newArray(int size) {
            return new ClearSuperGraphDataAction[size];
        }
    };

    private final int widgetId;
    private final int streamIndex;

    public ClearSuperGraphDataAction(int id, int widgetId) {
        super(id, (byte) 61);
        this.widgetId = widgetId;
        // Set to -1 in both constructors, and the stream index never appears in the action string.
        this.streamIndex = -1;

        setActionString(HardwareMessage.create(id, widgetId));
    }

    /**
     * Same as the two-argument form, but the widget id follows createTargetPair(id, targetId)
     * instead of the bare id.
     */
    public ClearSuperGraphDataAction(int id, int targetId, int widgetId) {
        super(id, (byte) 61);
        this.widgetId = widgetId;
        this.streamIndex = -1;

        setActionString(HardwareMessage.create(HardwareMessage.createTargetPair(id, targetId), widgetId));
    }

    /**
     * Reads widgetId and then streamIndex, matching writeToParcel, after the superclass's part.
     */
    private ClearSuperGraphDataAction(Parcel source) {
        super(source);
        this.widgetId = source.readInt();
        this.streamIndex = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStreamIndex() {
        return streamIndex;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
        dest.writeInt(streamIndex);
    }
}
