package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's product details query (Play Billing can't be had here).
 */
public final class QueryProductDetailsParams {

    private List<Product> productList;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> getProductList() {
        return productList;
    }

    public static final class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) {
            params.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            return params;
        }
    }

    public static final class Product {
        private String productId;

        public static Builder newBuilder() {
            return new Builder();
        }

        String getProductId() {
            return productId;
        }

        public static final class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            /**
             * Ignores the type in this stub, unlike Play Billing, which keeps the product type on
             * the product it builds.
             */
            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return product;
            }
        }
    }
}
