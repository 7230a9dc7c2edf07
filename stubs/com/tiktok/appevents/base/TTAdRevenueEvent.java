// Stand-in for the TikTok Business SDK's TTAdRevenueEvent: an ad revenue event and its properties.
package com.tiktok.appevents.base;

import org.json.JSONObject;

public class TTAdRevenueEvent {
    private final JSONObject properties;

    private TTAdRevenueEvent(JSONObject properties) {
        this.properties = properties;
    }

    public static Builder newBuilder(JSONObject properties) {
        return new Builder(properties);
    }

    public static final class Builder {
        private final JSONObject properties;

        private Builder(JSONObject properties) {
            this.properties = properties;
        }

        public TTAdRevenueEvent build() {
            return new TTAdRevenueEvent(properties);
        }
    }

    @Override
    public String toString() {
        return "AdRevenue " + properties;
    }
}
