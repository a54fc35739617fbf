package com.android.billingclient.api;

import com.google.gson.JsonObject;

/**
 * Stand-in for Play Billing 1.x's {@code SkuDetails}: one entry of the stand-in's catalogue
 * ({@code standin/billing/catalogue.json}: id, type, price as shown, price in micros, currency).
 */
public class SkuDetails {

    private final JsonObject json;

    SkuDetails(JsonObject json) {
        this.json = json;
    }

    public String getSku() {
        return json.get("id").getAsString();
    }

    String getType() {
        return json.has("type") ? json.get("type").getAsString() : BillingClient.SkuType.SUBS;
    }

    public String getPrice() {
        return json.get("price").getAsString();
    }

    public long getPriceAmountMicros() {
        return json.get("price_amount_micros").getAsLong();
    }

    public String getPriceCurrencyCode() {
        return json.get("currency").getAsString();
    }
}
