// Stand-in for Google Mobile Ads (its API is not served): loads a native ad on the main thread, failed for a blank ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
        private AdListener adListener = new AdListener() {};

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onNativeAdLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are ignored here, whereas Google Mobile Ads applies them to the native ads
         * it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() { return new AdLoader(this); }
    }

    public void loadAd(AdRequest request) {
        StandInAd.MAIN.post(() -> {
            if (StandInAd.isBlank(builder.adUnitId)) {
                builder.adListener.onAdFailedToLoad(LoadAdError.blankAdUnit());
                return;
            }
            builder.onNativeAdLoaded.onNativeAdLoaded(new NativeAd(builder.adListener));
            builder.adListener.onAdLoaded();
        });
    }
}
