/*
 * Builds the server action that requests an export of a graph widget's history. The widget id
 * follows either the bare id or a target pair. No fields are kept, so the widget id lives only in
 * the action string and parcelling carries just the superclass's data.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

/**
 * Action for history data export
 */
public class ExportGraphDataAction extends ProjectServerAction {

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<ExportGraphDataAction> CREATOR = new Parcelable.Creator<ExportGraphDataAction>() {

        public ExportGraphDataAction createFromParcel(Parcel source) {
            return new ExportGraphDataAction(source);
        }

        public ExportGraphDataAction[] newArray(int size) {
            return new ExportGraphDataAction[size];
        }
    };

    public ExportGraphDataAction(int id, int widgetId) {
        super(id, (byte) 28);
        setActionString(HardwareMessage.create(id, widgetId));
    }

    /**
     * Prefixes the widget id with createTargetPair(id, targetId) rather than the bare id.
     */
    public ExportGraphDataAction(int id, int targetId, int widgetId) {
        super(id, (byte) 28);
        setActionString(HardwareMessage.create(HardwareMessage.createTargetPair(id, targetId), widgetId));
    }

    private ExportGraphDataAction(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing beyond the superclass, because this class holds no extra state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
