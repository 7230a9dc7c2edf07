// Stand-in for AppLovin MAX (the served version lacks the calls the code makes): which layout and which of its views show a native ad's assets.
package com.applovin.mediation.nativeAds;

public final class MaxNativeAdViewBinder {
    final int layoutResourceId;
    final int titleTextViewId;
    final int callToActionButtonId;

    private MaxNativeAdViewBinder(Builder builder) {
        layoutResourceId = builder.layoutResourceId;
        titleTextViewId = builder.titleTextViewId;
        callToActionButtonId = builder.callToActionButtonId;
    }

    /** Views without an asset here (body, advertiser, icon, media, options, rating) are taken and left empty. */
    public static final class Builder {
        private final int layoutResourceId;
        private int titleTextViewId;
        private int callToActionButtonId;

        public Builder(int layoutResourceId) {
            this.layoutResourceId = layoutResourceId;
        }

        public Builder setTitleTextViewId(int id) { titleTextViewId = id; return this; }
        public Builder setBodyTextViewId(int id) { return this; }
        public Builder setAdvertiserTextViewId(int id) { return this; }
        public Builder setIconImageViewId(int id) { return this; }
        public Builder setMediaContentViewGroupId(int id) { return this; }
        public Builder setOptionsContentViewGroupId(int id) { return this; }
        public Builder setStarRatingContentViewGroupId(int id) { return this; }
        public Builder setCallToActionButtonId(int id) { callToActionButtonId = id; return this; }

        public MaxNativeAdViewBinder build() { return new MaxNativeAdViewBinder(this); }
    }
}
