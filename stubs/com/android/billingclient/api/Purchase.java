// Stand-in for Play Billing 1.x (com.android.billingclient, whose 1.x API no registry serves): one in-app
// purchase, written from the app's caller.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String orderId;
    private final String developerPayload;
    private final String purchaseToken;

    /**
     * developerPayload is what the buyer's app attached to the order (the app reads the user's
     * email from it).
     */
    public Purchase(String orderId, String developerPayload, String purchaseToken) {
        // The library parses purchases from JSON and a signature; here fields come in directly.
        this.orderId = orderId;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", purchaseToken=" + purchaseToken + "}";
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
