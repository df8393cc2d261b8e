/*
 * Builds one server action that asks for the history of several pins of a graph widget at once.
 * Callers construct it, call add once per pin, then call build. build joins the project id, an
 * optional "-deviceId" suffix and one NUL-separated segment per pin, each produced by the nested
 * GetGraphDataAction. The action string is set only by build, so an action that has not been built
 * carries none. getGraphDataAction does all three steps for a HistoryGraph.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.widget.displays.HistoryGraph;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Action for pins graph history data group sync
 */
public final class GetGraphDataGroupAction extends DeviceServerAction {

    @SuppressWarnings({"hiding"})
    public static final Parcelable.Creator<GetGraphDataGroupAction> CREATOR = new Parcelable.Creator<GetGraphDataGroupAction>() {
        public GetGraphDataGroupAction createFromParcel(Parcel source) {
            return new GetGraphDataGroupAction(source);
        }

        public GetGraphDataGroupAction[] newArray(int size) {
            return new GetGraphDataGroupAction[size];
        }
    };

    /**
     * Holds pins in the order add received them. This list is not written to the Parcel, so an
     * instance restored from one has an empty list.
     */
    private final LinkedList<Pin> pins = new LinkedList<>();

    private final int widgetId;
    private final List<GetGraphDataAction> getGraphDataActions;
    private final WidgetType widgetType;
    private final GraphPeriod graphPeriod;

    /**
     * Passes a null period, so every pin added later requests the default count 1 with type "h".
     */
    public GetGraphDataGroupAction(WidgetType widgetType, int id, int targetId, int widgetId) {
        this(widgetType, id, targetId, widgetId, null);
    }

    public GetGraphDataGroupAction(WidgetType widgetType, int id, int targetId, int widgetId, GraphPeriod graphPeriod) {
        super((byte) 10, id, targetId);
        this.widgetType = widgetType;
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        getGraphDataActions = new ArrayList<>();
    }

    /**
     * Enums arrive as ordinals, with -1 meaning null, so both sides must share the same constant
     * order. Fields are read in the order writeToParcel writes them.
     */
    private GetGraphDataGroupAction(Parcel source) {
        super(source);
        this.getGraphDataActions = source.createTypedArrayList(GetGraphDataAction.CREATOR);
        int index = source.readInt();
        this.widgetType = index == -1 ? null : WidgetType.values()[(index)];
        index = source.readInt();
        this.graphPeriod = index == -1 ? null : GraphPeriod.values()[(index)];
        this.widgetId = source.readInt();
    }

    /**
     * Uses the LOGGER widget type and the graph's own target id, widget id and period. Slots whose
     * SplitPin or pin type is null are skipped, so the action may hold fewer pins than
     * getPinsCount reports, or none at all.
     */
    public static ServerAction getGraphDataAction(int id, HistoryGraph historyGraph) {
        GetGraphDataGroupAction action = new GetGraphDataGroupAction(WidgetType.LOGGER,
                id, historyGraph.getTargetId(), historyGraph.getId(), historyGraph.getPeriod());

        for (int i = 0; i < historyGraph.getPinsCount(); i++) {
            SplitPin splitPin = historyGraph.getPin(i);
            if (splitPin != null && splitPin.getPinType() != null) {
                action.add(splitPin.getPinType(), splitPin.getPin());
            }
        }

        return action.build();
    }

    /**
     * pinType must be non-null, because its code is read. The period chosen at construction
     * decides which sub-action constructor is used. Call this before build, since build reads the
     * list only when it runs.
     */
    public void add(PinType pinType, int pin) {
        pins.add(new Pin(pin, pinType));

        if (graphPeriod == null) {
            getGraphDataActions.add(new GetGraphDataAction(pinType.code, pin, widgetId));
        } else {
            getGraphDataActions.add(new GetGraphDataAction(pinType.code, pin, graphPeriod, widgetId));
        }
    }

    /**
     * Example: with getProjectId() 5, getDeviceId() 3 and one pin of code c, number 7 and no
     * period, the string is 5-3, NUL, c, NUL, 7, NUL, 1, NUL, h. A device id of 0 or less adds no
     * suffix. Each call rebuilds the whole string from the current list.
     */
    public GetGraphDataGroupAction build() {
        StringBuilder sb = new StringBuilder();
        sb.append(getProjectId());
        if (getDeviceId() > 0) {
            sb.append('-').append(getDeviceId());
        }

        for (GetGraphDataAction action : getGraphDataActions) {
            sb.append("\0")
                    .append(action.build());
        }

        setActionString(sb.toString());

        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GraphPeriod getGraphPeriod() {
        return graphPeriod;
    }

    public LinkedList<Pin> getPins() {
        return pins;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(getGraphDataActions);
        dest.writeInt(widgetType == null ? -1 : widgetType.ordinal());
        dest.writeInt(graphPeriod == null ? -1 : graphPeriod.ordinal());
        dest.writeInt(widgetId);
    }

    /**
     * One pin's part of the group request. Its build only returns a segment and never sets an
     * action string of its own.
     */
    private static final class GetGraphDataAction extends ServerAction {

        @SuppressWarnings({"hiding"})
        public static final Parcelable.Creator<GetGraphDataAction> CREATOR = new Parcelable.Creator<GetGraphDataAction>() {
            public GetGraphDataAction createFromParcel(Parcel source) {
                return new GetGraphDataAction(source);
            }

            public GetGraphDataAction[] newArray(int size) {
                return new GetGraphDataAction[size];
            }
        };

        public int pin;

        private char pinTypeChar;
        private GraphPeriod period;
        private int controlId;

        GetGraphDataAction(char pinTypeChar, int pin, int controlId) {
            super((byte) 10);

            this.pinTypeChar = pinTypeChar;
            this.pin = pin;
            this.controlId = controlId;
        }

        GetGraphDataAction(char pinTypeChar, int pin, GraphPeriod period, int controlId) {
            super((byte) 10);
            this.pinTypeChar = pinTypeChar;
            this.pin = pin;
            this.period = period;
            this.controlId = controlId;
        }

        /**
         * Reads the pin type, the pin, the period ordinal (-1 for null) and controlId, in
         * writeToParcel order.
         */
        private GetGraphDataAction(Parcel source) {
            super(source);
            this.pinTypeChar = (char) source.readInt();
            this.pin = source.readInt();
            int index = source.readInt();
            this.period = index == -1 ? null : GraphPeriod.values()[index];
            this.controlId = source.readInt();
        }

        /**
         * The segment is pin type, pin, count and granularity type, joined by NUL. Without a
         * period the last two are 1 and "h"; with one they are the period's count and its
         * granularity type.
         */
        public String build() {
            StringBuilder sb = new StringBuilder();

            sb.append(pinTypeChar)
                    .append("\0")
                    .append(pin)
                    .append("\0");

            if (period == null) {
                sb.append(1).append("\0")
                        .append("h");
            } else {
                sb.append(period.count).append("\0")
                        .append(period.granularity.type);
            }

            return sb.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(pinTypeChar);
            dest.writeInt(pin);
            dest.writeInt(period == null ? -1 : period.ordinal());
            dest.writeInt(controlId);
        }
    }
}
