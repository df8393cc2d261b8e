/*
 * Builds a project-server action that requests one widget of a project, passing the widget id in a
 * hardware message. The id is also stored and exposed by getWidgetId, and it is parcelled after
 * the superclass state in the order the Parcel constructor reads it back.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;

public class GetWidgetAction extends ProjectServerAction {

    public static final Parcelable.Creator<GetWidgetAction> CREATOR = new Parcelable.Creator<GetWidgetAction>() {
        @Override
        public GetWidgetAction createFromParcel(Parcel in) {
            return new GetWidgetAction(in);
        }

        @Override
        public GetWidgetAction[] newArray(int size) {
            return new GetWidgetAction[size];
        }
    };

    private final int widgetId;

    public GetWidgetAction(int projectId, int widgetId) {
        super(projectId, (byte) 70);
        setActionString(HardwareMessage.create(projectId, widgetId));
        this.widgetId = widgetId;
    }

    private GetWidgetAction(Parcel in) {
        super(in);
        // Must stay the first value read after super(in), matching writeToParcel.
        widgetId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
    }
}
