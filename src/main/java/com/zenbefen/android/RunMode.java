package com.zenbefen.android;

/**
 * How a build of the app runs; it decides whether in-app purchases are offered.
 */
public enum RunMode {

    /**
     * The only mode, so purchases are never offered.
     */
    APP_EXPORT(false);

    private final boolean billingEnabled;

    RunMode(boolean billingEnabled) {
        this.billingEnabled = billingEnabled;
    }

    public boolean isBillingEnabled() {
        return billingEnabled;
    }
}
