// Stand-in for Play Billing's ProductDetailsResponseListener: receives the product details the BillingClient stand-in answers.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult);
}
