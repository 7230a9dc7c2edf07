// Stand-in for Google Mobile Ads (its API is not served): told what an impression earned.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
