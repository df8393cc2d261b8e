// Stand-in for Play Billing 1.x (com.android.billingclient, whose 1.x API no registry serves): told of
// purchases made through the client.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
