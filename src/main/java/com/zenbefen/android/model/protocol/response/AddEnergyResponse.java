/*
 * Carries the server's reply to an energy purchase: an amount, a product id and a purchase token.
 * All three are fixed at construction and read back through getters, next to the id and status
 * kept by ServerResponse.
 */
package com.zenbefen.android.model.protocol.response;

import com.zenbefen.android.model.protocol.ServerResponse;

public class AddEnergyResponse extends ServerResponse {

    private final int amount;
    private final String productId;
    private final String purchaseToken;

    /**
     * Status-only form that chains to the full constructor with amount 0 and two empty strings
     * rather than nulls, so the string getters return empty text here.
     */
    public AddEnergyResponse(int id, short status) {
        this(id, status, 0, "", "");
    }

    public AddEnergyResponse(int id, short status, int amount, String productId, String purchaseToken) {
        super(id, status, (byte) 37);
        this.amount = amount;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public int getAmount() {
        return amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

}
