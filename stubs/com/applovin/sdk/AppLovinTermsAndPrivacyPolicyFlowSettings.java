// Stand-in for AppLovin MAX (the served version lacks the shapes the code calls): the terms and privacy policy flow settings.
package com.applovin.sdk;

import android.net.Uri;

public final class AppLovinTermsAndPrivacyPolicyFlowSettings {
    private boolean enabled;
    private Uri privacyPolicyUri;
    private Uri termsOfServiceUri;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Uri getPrivacyPolicyUri() { return privacyPolicyUri; }
    public void setPrivacyPolicyUri(Uri uri) { privacyPolicyUri = uri; }
    public Uri getTermsOfServiceUri() { return termsOfServiceUri; }
    public void setTermsOfServiceUri(Uri uri) { termsOfServiceUri = uri; }
}
