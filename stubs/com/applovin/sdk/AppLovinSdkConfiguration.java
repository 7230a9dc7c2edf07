// Stand-in for AppLovin MAX (the served version lacks the shapes the code calls): what start-up hands over (the country is the device's).
package com.applovin.sdk;

import java.util.Locale;

public final class AppLovinSdkConfiguration {
    public String getCountryCode() { return Locale.getDefault().getCountry(); }
}
