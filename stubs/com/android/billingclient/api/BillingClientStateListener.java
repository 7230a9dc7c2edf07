// Stand-in for Play Billing's BillingClientStateListener: the connection callbacks the BillingClient stand-in drives.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
