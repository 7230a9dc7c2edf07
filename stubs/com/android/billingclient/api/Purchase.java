// Stand-in for Play Billing's Purchase: a purchase read from its JSON, as the BillingClient stand-in (or a test, through StandInStore) makes it.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    /** JSON keys: orderId, packageName, productIds (array), purchaseTime, purchaseToken, quantity, acknowledged. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        String orderId = json.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
