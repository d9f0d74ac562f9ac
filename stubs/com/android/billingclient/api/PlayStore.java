package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Google Play store behind the Billing library (not part of the library's API):
 * the products listed for sale and the purchases made, by purchase token. It takes no payment:
 * every purchase is answered unpaid unless a test sets {@link #answerPaid}. The SDK server's
 * stand-in asks it whether a purchase token stands for a paid purchase.
 */
public final class PlayStore {

    /** Set by tests alone: purchases are then answered paid. */
    public static volatile boolean answerPaid = false;

    private static final Map<String, ProductDetails> LISTING = new ConcurrentHashMap<>();
    private static final Map<String, Purchase> PURCHASES = new LinkedHashMap<>();
    private static final Set<String> CONSUMED = new HashSet<>();

    private PlayStore() {
    }

    /** Lists a product for sale, as the store's console does. */
    public static void list(String productId, String title, String description, long priceMicros, String currencyCode) {
        LISTING.put(productId, new ProductDetails(productId, title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(priceMicros, currencyCode)));
    }

    static ProductDetails listing(String productId) {
        return LISTING.get(productId);
    }

    /** A paid purchase, or null while the package owns the product unconsumed. */
    static synchronized Purchase buy(String packageName, String productId, String accountId, String profileId) {
        for (Purchase purchase : owned(packageName)) {
            if (purchase.getProducts().contains(productId)) {
                return null;
            }
        }
        Purchase purchase = new Purchase(packageName, productId, "GPA." + (PURCHASES.size() + 1001),
                UUID.randomUUID().toString(), new AccountIdentifiers(accountId, profileId));
        PURCHASES.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    static synchronized List<Purchase> owned(String packageName) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : PURCHASES.values()) {
            if (purchase.getPackageName().equals(packageName) && !CONSUMED.contains(purchase.getPurchaseToken())) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    static synchronized boolean consume(String purchaseToken) {
        return PURCHASES.containsKey(purchaseToken) && CONSUMED.add(purchaseToken);
    }

    /** The paid purchase that the token was issued for, or null. */
    public static synchronized Purchase paidPurchase(String purchaseToken) {
        return purchaseToken == null ? null : PURCHASES.get(purchaseToken);
    }
}
