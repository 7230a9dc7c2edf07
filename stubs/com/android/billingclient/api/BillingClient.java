// Stand-in for Play Billing's BillingClient: the billing service is not rebuilt; it connects and answers unpaid (see StandInStore).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int NETWORK_ERROR = 12;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            // The params are ignored and build() never asks for this call, unlike the real
            // builder, which throws when pending purchases are not enabled.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.purchasesListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Connection here succeeds at once and is always answered with OK, while the real client
        // binds to the Play Billing service and can report an error such as BILLING_UNAVAILABLE.
        ready = true;
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported while connected, whereas the real client can
        // answer FEATURE_NOT_SUPPORTED.
        return ready ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                // Each product named gets details, made up from its id and type when the store
                // holds none, while the real service answers only products set up for the app.
                ProductDetails details = StandInStore.offer(product.zza(), product.getProductType());
                if (details.getProductType().equals(product.getProductType())) found.add(details);
            }
        }
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        if (ready) {
            for (Purchase purchase : StandInStore.ownedPurchases) {
                for (String id : purchase.getProducts()) {
                    ProductDetails details = StandInStore.findProduct(id);
                    if (details != null && details.getProductType().equals(params.getProductType())) {
                        owned.add(purchase);
                        break;
                    }
                }
            }
        }
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        main.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    // The outcome goes to the PurchasesUpdatedListener: cancelled (nobody pays here) unless a test set the store to paid.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        List<Purchase> purchases = null;
        List<String> ids = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
            ids.add(p.getProductDetails().getProductId());
        }
        // No purchase screen is shown and the outcome is settled at once from StandInStore, unlike
        // the real flow, which opens Play's UI in the activity.
        if (!ready) {
            result = disconnected();
        } else if (ids.isEmpty() || !StandInStore.offersAll(ids)) {
            result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "The requested product is not available for purchase");
        } else if (StandInStore.ownsAny(ids)) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
        } else if (!StandInStore.paid) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not paid");
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(newPurchase(activity.getPackageName(), ids));
            StandInStore.ownedPurchases.addAll(purchases);
        }
        List<Purchase> updated = purchases;
        main.post(() -> purchasesListener.onPurchasesUpdated(result, updated));
        return result;
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static Purchase newPurchase(String packageName, List<String> ids) {
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + token)
                    .put("packageName", packageName)
                    .put("productIds", new JSONArray(ids))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("acknowledged", false);
            // The signature is empty, whereas real purchases carry Play's signature of this JSON.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
