// Stand-in for Play Billing 1.x (com.android.billingclient, whose 1.x API no registry serves): a billing
// client with no store behind it, written from the app's caller. It answers that nothing was bought; only a
// test, through addPurchaseForTest, can put a purchase in its place.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Answers through the listeners on the main thread, after the call has returned.
 */
public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int OK = 0;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** In-app purchases not consumed yet, shared by all clients like one store account. */
    private static final List<Purchase> pendingPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: an unconsumed in-app purchase that later queries report. The app never calls
     * this, so in the app nothing is ever bought.
     */
    public static void addPurchaseForTest(Purchase purchase) {
        synchronized (pendingPurchases) {
            pendingPurchases.add(purchase);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Always OK, and onBillingServiceDisconnected is never called, unlike a real store
                // connection.
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The unconsumed purchases of the given type; only in-app purchases exist here.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (pendingPurchases) {
                purchases.addAll(pendingPurchases);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        boolean consumed = false;
        synchronized (pendingPurchases) {
            for (Iterator<Purchase> it = pendingPurchases.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(purchaseToken)) {
                    it.remove();
                    consumed = true;
                    break;
                }
            }
        }
        final int responseCode = consumed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }

    public static class Builder {

        private Builder() {
        }

        /**
         * Nothing is bought through this client, so the listener is never called.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        /**
         * Play Billing's build throws when no listener was set; this stub builds anyway.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
