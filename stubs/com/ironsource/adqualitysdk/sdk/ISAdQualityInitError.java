// Stand-in for ironSource Ad Quality (the served SDK can't run here): why its start-up failed.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError { ILLEGAL_APP_KEY }
