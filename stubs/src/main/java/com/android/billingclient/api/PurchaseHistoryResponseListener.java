package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing 1.x's {@code PurchaseHistoryResponseListener}: told the user's past purchases. */
public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
