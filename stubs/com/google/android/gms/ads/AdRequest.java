// Stand-in for Google Mobile Ads (its API is not served): an ad request (no targeting is set by the code).
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
