// Stand-in for LevelPlay (the served SDK can't run here): what start-up is asked with.
package com.unity3d.mediation;

public final class LevelPlayInitRequest {
    final String appKey;
    final String userId;

    private LevelPlayInitRequest(Builder builder) {
        appKey = builder.appKey;
        userId = builder.userId;
    }

    public static final class Builder {
        private final String appKey;
        private String userId;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LevelPlayInitRequest build() { return new LevelPlayInitRequest(this); }
    }
}
