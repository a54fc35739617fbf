package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing 1.x's {@code SkuDetailsParams}: the SKU ids and type a details query asks for. */
public class SkuDetailsParams {

    final List<String> skus;
    final String type;

    private SkuDetailsParams(Builder builder) {
        skus = new ArrayList<>(builder.skus);
        type = builder.type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus = new ArrayList<>();
        private String type;

        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(this);
        }
    }
}
