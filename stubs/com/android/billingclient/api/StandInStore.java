// Stand-in for Play Billing (test seam): the store the BillingClient stand-in answers from; it offers each product a query names, owns nothing and is unpaid; only tests add owned purchases or set paid.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInStore {
    /** Products the store offers (each one a details query names, as it names it), purchases the account owns (queryPurchasesAsync), whether a purchase flow is paid. */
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

    static synchronized ProductDetails offer(String productId, String productType) {
        ProductDetails details = findProduct(productId);
        if (details != null) return details;
        try {
            details = new ProductDetails(new JSONObject().put("productId", productId).put("type", productType)
                    .put("title", productId).put("name", productId).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        productDetails.add(details);
        return details;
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
