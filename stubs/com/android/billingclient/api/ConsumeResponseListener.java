// Stand-in for Play Billing 1.x (com.android.billingclient, whose 1.x API no registry serves): the answer
// to consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
