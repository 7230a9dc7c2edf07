// Stand-in for Google Mobile Ads (its API is not served): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError blankAdUnit() {
        return new LoadAdError(1, "Invalid request: the ad unit id is blank.");
    }
}
