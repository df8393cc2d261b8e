/*
 * Builds a server action that carries an App serialized to JSON as its action string. It adds no
 * fields, so parcelling is handled by ServerAction alone.
 */
package com.zenbefen.android.model.protocol.action.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.App;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.utils.WidgetGsonFactory;

public class UpdateAppAction extends ServerAction {

    private UpdateAppAction(Parcel parcel) {
        super(parcel);
    }

    public UpdateAppAction(App app) {
        super((byte) 56);
        // Serialization matches CreateAppAction exactly; the two classes differ only in the byte
        // code given to the superclass.
        setActionString(WidgetGsonFactory.getGson().toJson(app));
    }

    public static final Parcelable.Creator<UpdateAppAction> CREATOR = new Parcelable.Creator<UpdateAppAction>() {
        @Override
        public UpdateAppAction[] newArray(int size) {
            return new UpdateAppAction[size];
        }

        @Override
        public UpdateAppAction createFromParcel(Parcel in) {
            return new UpdateAppAction(in);
        }
    };

}
