package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing 1.x's {@code PurchasesUpdatedListener}: told how a purchase flow ended. */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
