// Stand-in for Google Mobile Ads (its API is not served): told when the ad inspector closes.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
