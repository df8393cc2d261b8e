// Stand-in for Play Billing 1.x (com.android.billingclient, whose 1.x API no registry serves): the
// answers to startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);

    void onBillingServiceDisconnected();
}
