package com.android.billingclient.api;

/** Tests only: the billing stand-in's user of the running application owns a subscription. */
public final class PaidStore {

    private PaidStore() {
    }

    public static Purchase own(String sku) {
        BillingClient.setPaidForTests(true);
        return BillingClient.addPurchaseForTests(sku);
    }
}
