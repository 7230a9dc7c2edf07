// Stand-in for Play Billing's PurchasesResponseListener: receives the owned purchases the BillingClient stand-in answers.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
