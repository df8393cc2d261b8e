/*
 * Builds the server action that requests SuperGraph history for one period, and optionally one
 * page of it. Callers use the static factories, which map THREE_MONTHS to MONTH and choose a
 * private constructor by the graph's target id. Each constructor writes the widget id and the
 * period tag, plus the page number only when the page is above 0, after either the bare id or a
 * target pair. The widget id, period and page are kept for callers and are parcelled.
 */
package com.zenbefen.android.model.protocol.action.widget.graph;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.ProjectServerAction;
import com.zenbefen.android.model.widget.displays.supergraph.SuperGraph;

/**
 * Action for history data of a supergraph widget
 */
public final class GetSuperGraphDataAction extends ProjectServerAction {

    @SuppressWarnings({"hiding"})
    public static final Parcelable.Creator<GetSuperGraphDataAction> CREATOR = new Parcelable.Creator<GetSuperGraphDataAction>() {
        public GetSuperGraphDataAction createFromParcel(Parcel source) {
            return new GetSuperGraphDataAction(source);
        }

        public GetSuperGraphDataAction[] newArray(int size) {
            return new GetSuperGraphDataAction[size];
        }
    };

    private final int widgetId;
    private final GraphPeriod graphPeriod;
    private final int page;

    /**
     * graphPeriod must be non-null, because its tag is read. A page of 0 or less leaves the page
     * out of the action string.
     */
    private GetSuperGraphDataAction(int id, int widgetId, GraphPeriod graphPeriod, int page) {
        super(id, (byte) 60);
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        this.page = page;

        if (page > 0) {
            setActionString(HardwareMessage.create(id, widgetId, graphPeriod.tag, page));
        } else {
            setActionString(HardwareMessage.create(id, widgetId, graphPeriod.tag));
        }
    }

    /**
     * Same as the four-argument constructor, but the message is prefixed by createTargetPair(id,
     * targetId).
     */
    private GetSuperGraphDataAction(int id, int targetId, int widgetId, GraphPeriod graphPeriod, int page) {
        super(id, (byte) 60);
        this.widgetId = widgetId;
        this.graphPeriod = graphPeriod;
        this.page = page;

        if (page > 0) {
            setActionString(HardwareMessage.create(HardwareMessage.createTargetPair(id, targetId), widgetId, graphPeriod.tag, page));
        } else {
            setActionString(HardwareMessage.create(HardwareMessage.createTargetPair(id, targetId), widgetId, graphPeriod.tag));
        }
    }

    /**
     * Reads widgetId, then page, then the period ordinal (-1 for null). This matches writeToParcel
     * rather than the order the fields are declared in.
     */
    private GetSuperGraphDataAction(Parcel source) {
        super(source);
        this.widgetId = source.readInt();
        this.page = source.readInt();
        int index = source.readInt();
        this.graphPeriod = index == -1 ? null : GraphPeriod.values()[(index)];
    }

    /**
     * Always requests page 0, so no page appears in the string. A target id of -1 picks the
     * constructor without a target pair; any other value, 0 included, goes to createTargetPair.
     */
    public static GetSuperGraphDataAction createGetSuperGraphDataAction(int id, SuperGraph superGraph, GraphPeriod graphPeriod) {
        if (graphPeriod == GraphPeriod.THREE_MONTHS) {
            graphPeriod = GraphPeriod.MONTH;
        }

        return superGraph.getTargetId() == -1
                ? new GetSuperGraphDataAction(id, superGraph.getId(), graphPeriod, 0)
                : new GetSuperGraphDataAction(id, superGraph.getTargetId(), superGraph.getId(), graphPeriod, 0);
    }

    /**
     * Example: THREE_MONTHS with page 2 becomes a MONTH request whose string ends with MONTH's tag
     * and then 2. The same call with page 0 leaves the page out.
     */
    public static GetSuperGraphDataAction createGetSuperGraphDataAction(int id, SuperGraph superGraph, GraphPeriod graphPeriod, int page) {
        if (graphPeriod == GraphPeriod.THREE_MONTHS) {
            graphPeriod = GraphPeriod.MONTH;
        }

        return superGraph.getTargetId() == -1
                ? new GetSuperGraphDataAction(id, superGraph.getId(), graphPeriod, page)
                : new GetSuperGraphDataAction(id, superGraph.getTargetId(), superGraph.getId(), graphPeriod, page);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GraphPeriod getGraphPeriod() {
        return graphPeriod;
    }

    public int getPage() {
        return page;
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Writes widgetId, page and the period ordinal, with -1 for null, in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(widgetId);
        dest.writeInt(page);
        dest.writeInt(graphPeriod == null ? -1 : graphPeriod.ordinal());
    }
}
