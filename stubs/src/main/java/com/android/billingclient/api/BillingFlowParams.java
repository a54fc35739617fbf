package com.android.billingclient.api;

/** Stand-in for Play Billing 1.x's {@code BillingFlowParams}: the SKU and type a purchase flow is for. */
public class BillingFlowParams {

    final String sku;
    final String type;

    private BillingFlowParams(Builder builder) {
        sku = builder.sku;
        type = builder.type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String type;

        private Builder() {
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
