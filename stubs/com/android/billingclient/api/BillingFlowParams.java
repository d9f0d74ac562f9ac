/*
 * Carries a purchase's products and ids to the stub client, which uses only the first product. The
 * library's build throws on an empty product list; this one doesn't, and the client then answers
 * DEVELOPER_ERROR.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's purchase flow parameters (Play Billing can't be had here): one
 * product, and the account and profile ids the purchase is to carry.
 */
public final class BillingFlowParams {

    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private List<ProductDetailsParams> productDetailsParamsList;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    ProductDetails getProductDetails() {
        return productDetailsParamsList.isEmpty() ? null : productDetailsParamsList.get(0).productDetails;
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            params.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
