package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's product details answer (Play Billing can't be had here): the
 * products found, and the ids of those the store doesn't list.
 */
public final class QueryProductDetailsResult {

    private final List<ProductDetails> productDetailsList;
    private final List<String> unfetchedProductList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<String> unfetchedProductList) {
        this.productDetailsList = productDetailsList;
        this.unfetchedProductList = unfetchedProductList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public List<String> getUnfetchedProductList() {
        return unfetchedProductList;
    }
}
