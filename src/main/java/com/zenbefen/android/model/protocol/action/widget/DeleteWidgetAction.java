/*
 * Builds a retryable project-server action whose hardware message for the project carries only the
 * id of the widget to delete. The class keeps no fields of its own, so parcelling writes and reads
 * just the superclass state.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.RetryProjectServerAction;
import com.zenbefen.android.model.widget.Widget;

public class DeleteWidgetAction extends RetryProjectServerAction {

    public static final Parcelable.Creator<DeleteWidgetAction> CREATOR
            = new Parcelable.Creator<DeleteWidgetAction>() {
        @Override
        public DeleteWidgetAction createFromParcel(Parcel source) {
            return new DeleteWidgetAction(source);
        }

        @Override
        public DeleteWidgetAction[] newArray(int size) {
            return new DeleteWidgetAction[size];
        }
    };

    public DeleteWidgetAction(int projectId, Widget widget) {
        super(projectId, (byte) 35);
        // Only the id is taken from the widget, so the widget must be non-null but none of its
        // other settings matter.
        setActionString(HardwareMessage.create(projectId, widget.getId()));
    }

    private DeleteWidgetAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
