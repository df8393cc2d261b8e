/*
 * Carries graph data for a graph data group action. It holds one of three outcomes: raw data
 * bytes, a flag saying there was no data, or only a status code. Which fields are set depends on
 * the constructor used, and the getters do not check which case applies.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetGraphDataGroupAction;

public final class GetGraphDataResponse extends ServerResponse {

    public byte[] data;
    public GetGraphDataGroupAction getGraphDataGroupAction;
    private boolean isNoData;

    /**
     * Goes through the no-data constructor with false, so the status is OK and the action is kept,
     * then attaches the raw bytes.
     */
    public GetGraphDataResponse(int id, GetGraphDataGroupAction action, byte[] data) {
        this(id, false, action);
        this.data = data;
    }

    /**
     * Status-only form: data and action stay null and isNoData stays false, so callers must read
     * the status to tell this apart from a data reply.
     */
    public GetGraphDataResponse(int id, short code) {
        super(id, code, (byte) 10);
    }

    /**
     * Always sends OK status; with noData true the data array stays null.
     */
    public GetGraphDataResponse(int id, boolean noData, GetGraphDataGroupAction getGraphDataGroupAction) {
        super(id, ServerResponse.OK, (byte) 10);
        this.getGraphDataGroupAction = getGraphDataGroupAction;
        this.isNoData = noData;
    }

    public boolean isNoData() {
        return isNoData;
    }
}
