/*
 * Joins one purchase with its product. The constructor copies the product name and sku type from
 * ProductInfo, and the order id, raw JSON, token, signature, acknowledged flag and quantity from
 * the billing library's Purchase. The getters then return those copies. Every field is final, so
 * to reflect a different purchase state, build a new PurchaseInfo.
 */
package com.evlaLin.mediation.sdk.models;

import com.android.billingclient.api.Purchase;
import com.evlaLin.mediation.sdk.enums.SkuProductType;

public class PurchaseInfo {

    private final ProductInfo productInfo;
    private final String product, orderId, originalJson, purchaseToken, signature;
    private final SkuProductType skuProductType;
    private final boolean isAcknowledged;
    private final int quantity;

    /**
     * Both arguments must be non-null: the constructor calls methods on each, so a null one throws
     * NullPointerException.
     */
    public PurchaseInfo(ProductInfo productInfo, Purchase purchase) {
        this.productInfo = productInfo;
        this.product = productInfo.getProduct();
        this.skuProductType = productInfo.getSkuProductType();

        this.orderId = purchase.getOrderId();
        this.originalJson = purchase.getOriginalJson();
        this.purchaseToken = purchase.getPurchaseToken();
        this.signature = purchase.getSignature();
        this.isAcknowledged = purchase.isAcknowledged();
        this.quantity = purchase.getQuantity();
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public String getProduct() {
        return product;
    }

    public SkuProductType getSkuProductType() {
        return skuProductType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public int getQuantity() {
        return quantity;
    }
}
