// Stand-in for Google Mobile Ads (its API is not served): told when start-up completes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
