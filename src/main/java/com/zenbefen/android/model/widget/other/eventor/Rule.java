package com.zenbefen.android.model.widget.other.eventor;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.widget.other.eventor.model.action.BaseAction;
import com.zenbefen.android.model.widget.other.eventor.model.condition.BaseCondition;

import java.util.ArrayList;

/**
 * One eventor rule: when the trigger pin meets the condition, or at the trigger time, the actions
 * run in order.
 */
public class Rule implements Parcelable {

    public static final Parcelable.Creator<Rule> CREATOR = new Parcelable.Creator<Rule>() {
        @Override
        public Rule createFromParcel(Parcel in) {
            return new Rule(in);
        }

        @Override
        public Rule[] newArray(int size) {
            return new Rule[size];
        }
    };

    public SplitPin triggerPin;

    public TriggerTime triggerTime;

    public BaseCondition condition;

    /**
     * Both constructors start with an empty list; the Parcel constructor appends into it with
     * readList.
     */
    public ArrayList<BaseAction> actions = new ArrayList<>();

    public Rule() {
    }

    /**
     * Reads triggerPin, triggerTime, condition and actions, the same order writeToParcel writes
     * them; each element carries its class name, so any action or condition subclass round-trips.
     */
    private Rule(Parcel parcel) {
        // Any of these three may be null, since writeParcelable and readParcelable carry a null
        // through.
        triggerPin = parcel.readParcelable(SplitPin.class.getClassLoader());
        triggerTime = parcel.readParcelable(TriggerTime.class.getClassLoader());
        condition = parcel.readParcelable(BaseCondition.class.getClassLoader());
        parcel.readList(actions, BaseAction.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(triggerPin, flags);
        out.writeParcelable(triggerTime, flags);
        out.writeParcelable(condition, flags);
        // Each element is written with its class name, so every BaseAction subclass needs a public
        // CREATOR to be read back.
        out.writeList(actions);
    }

}
