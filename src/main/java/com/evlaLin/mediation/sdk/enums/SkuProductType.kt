/*
 * How a product is bought; PurchaseInfo copies this from its ProductInfo.
 */
package com.evlaLin.mediation.sdk.enums

enum class SkuProductType {
    CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION
}
