/*
 * Collects product entries in the order add is called.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list query result.
 */
public class WASkuResult extends WAResult {

    private final List<WASkuDetails> skuList = new ArrayList<>();

    public void add(WASkuDetails skuDetails) {
        skuList.add(skuDetails);
    }

    public List<WASkuDetails> getSkuList() {
        // Returns the live list rather than a copy, so changes made through it change this result.
        return skuList;
    }
}
