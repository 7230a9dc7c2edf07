// Stand-in for ironSource Ad Quality (the served SDK can't run here): its start-up settings and listeners.
package com.ironsource.adqualitysdk.sdk;

import java.util.ArrayList;
import java.util.List;

public final class ISAdQualityConfig {
    final boolean testMode;
    final List<ISAdQualityInitListener> initListeners;

    private ISAdQualityConfig(Builder builder) {
        testMode = builder.testMode;
        initListeners = builder.initListeners;
    }

    public static final class Builder {
        private boolean testMode;
        private final List<ISAdQualityInitListener> initListeners = new ArrayList<>();

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder addAdQualityInitListener(ISAdQualityInitListener listener) {
            initListeners.add(listener);
            return this;
        }

        public ISAdQualityConfig build() { return new ISAdQualityConfig(this); }
    }
}
