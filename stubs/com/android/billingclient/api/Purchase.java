package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's purchase (Play Billing can't be had here): one paid purchase that
 * {@link PlayStore} recorded. It carries no signature.
 */
public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String packageName;
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String packageName, String productId, String orderId, String purchaseToken, AccountIdentifiers accountIdentifiers) {
        this.packageName = packageName;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = accountIdentifiers;
    }

    String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED in this stub, unlike Play Billing, where a purchase can also be PENDING or
     * UNSPECIFIED_STATE.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", productId).put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0).put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId())
                    .put("obfuscatedProfileId", accountIdentifiers.getObfuscatedProfileId()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An empty string in this stub, whereas Play Billing returns the signature of the purchase's
     * original JSON.
     */
    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
