// Stand-in for Google Mobile Ads (its API is not served): which adapter served an ad (always the network itself).
package com.google.android.gms.ads;

import android.os.Bundle;

public final class ResponseInfo {
    private final AdapterResponseInfo loaded = new AdapterResponseInfo();
    private final Bundle extras = new Bundle();

    public String getMediationAdapterClassName() { return loaded.getAdapterClassName(); }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loaded; }
    public Bundle getResponseExtras() { return extras; }
}
