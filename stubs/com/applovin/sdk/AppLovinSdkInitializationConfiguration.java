// Stand-in for AppLovin MAX (the served version lacks the one-argument builder the code calls): what start-up is asked with.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkInitializationConfiguration {
    final String sdkKey;
    final String mediationProvider;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
    }

    public static Builder builder(String sdkKey) { return new Builder(sdkKey); }
    /**
     * The context is ignored here.
     */
    public static Builder builder(String sdkKey, Context context) { return new Builder(sdkKey); }

    public static final class Builder {
        private final String sdkKey;
        private String mediationProvider;

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String provider) {
            mediationProvider = provider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}
