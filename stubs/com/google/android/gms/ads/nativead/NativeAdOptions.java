// Stand-in for Google Mobile Ads (its API is not served): native ad options (the code sets none).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final class Builder {
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
