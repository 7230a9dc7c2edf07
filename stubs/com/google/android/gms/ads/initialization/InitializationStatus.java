// Stand-in for Google Mobile Ads (its API is not served): the start-up state of each adapter.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public final class InitializationStatus {
    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) {
        this.adapterStatusMap = adapterStatusMap;
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() { return adapterStatusMap; }
}
