package com.android.billingclient.api;

/** Stand-in for Play Billing 1.x's {@code BillingClientStateListener}: told when the connection is set up or lost. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
