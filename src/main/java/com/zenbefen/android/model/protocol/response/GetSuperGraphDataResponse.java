/*
 * Carries data for a super graph request. It holds raw bytes for the action, a no-data flag, or
 * only a status code, with the same three-constructor layout as GetGraphDataResponse. Unlike that
 * class, its fields are private and read through getters.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.widget.graph.GetSuperGraphDataAction;

public final class GetSuperGraphDataResponse extends ServerResponse {

    private byte[] data;
    private GetSuperGraphDataAction getSuperGraphDataAction;
    private boolean isNoData;

    /**
     * Chains with noData false, so the status is OK and the action is stored, then keeps the byte
     * array as given, without copying it.
     */
    public GetSuperGraphDataResponse(int id, GetSuperGraphDataAction action, byte[] data) {
        this(id, false, action);
        this.data = data;
    }

    /**
     * Status-only form: passes the same type byte, 10, as GetGraphDataResponse; data and action
     * stay null and isNoData stays false.
     */
    public GetSuperGraphDataResponse(int id, short code) {
        super(id, code, (byte) 10);
    }

    /**
     * Always OK status; when noData is true, getData returns null.
     */
    public GetSuperGraphDataResponse(int id, boolean noData, GetSuperGraphDataAction action) {
        super(id, ServerResponse.OK, (byte) 10);
        this.getSuperGraphDataAction = action;
        this.isNoData = noData;
    }

    public byte[] getData() {
        return data;
    }

    public GetSuperGraphDataAction getGetSuperGraphDataAction() {
        return getSuperGraphDataAction;
    }

    public boolean isNoData() {
        return isNoData;
    }
}
