/*
 * Carries an energy amount read back from the server.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class GetEnergyResponse extends ServerResponse{

    private final int amount;

    /**
     * Status-only form; chains to the full constructor, so the amount reads as 0.
     */
    public GetEnergyResponse(int id, short status) {
        this(id, status, 0);
    }

    public GetEnergyResponse(int id, short status, int amount) {
        super(id, status, (byte) 36);
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

}
