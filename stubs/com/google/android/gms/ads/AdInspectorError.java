// Stand-in for Google Mobile Ads (its API is not served): why the ad inspector closed with an error.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message) {
        super(code, message);
    }
}
