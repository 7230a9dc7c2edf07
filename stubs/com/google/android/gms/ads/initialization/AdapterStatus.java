// Stand-in for Google Mobile Ads (its API is not served): one adapter's start-up state and latency.
package com.google.android.gms.ads.initialization;

public final class AdapterStatus {
    public enum State { NOT_READY, READY }

    private final State initializationState;
    private final int latency;

    public AdapterStatus(State initializationState, int latency) {
        this.initializationState = initializationState;
        this.latency = latency;
    }

    public State getInitializationState() { return initializationState; }
    public int getLatency() { return latency; }
}
