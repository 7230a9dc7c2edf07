// Stand-in for Play Billing (test seam): the store the BillingClient stand-in answers from; empty and unpaid, only tests fill it or set paid.
package com.android.billingclient.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInStore {
    /** Products the store offers (queryProductDetailsAsync), purchases the account owns (queryPurchasesAsync), whether a purchase flow is paid. */
    public static final List<ProductDetails> productDetails = new CopyOnWriteArrayList<>();
    public static final List<Purchase> ownedPurchases = new CopyOnWriteArrayList<>();
    public static volatile boolean paid = false;

    private StandInStore() {
    }

    static ProductDetails findProduct(String productId) {
        for (ProductDetails details : productDetails) {
            if (details.getProductId().equals(productId)) return details;
        }
        return null;
    }

    static boolean offersAll(List<String> ids) {
        for (String id : ids) {
            if (findProduct(id) == null) return false;
        }
        return true;
    }

    static boolean ownsAny(List<String> ids) {
        for (Purchase purchase : ownedPurchases) {
            for (String id : purchase.getProducts()) {
                if (ids.contains(id)) return true;
            }
        }
        return false;
    }
}
