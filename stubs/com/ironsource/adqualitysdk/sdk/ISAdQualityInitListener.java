// Stand-in for ironSource Ad Quality (the served SDK can't run here): told how its start-up ended.
package com.ironsource.adqualitysdk.sdk;

public interface ISAdQualityInitListener {
    void adQualitySdkInitSuccess();

    void adQualitySdkInitFailed(ISAdQualityInitError error, String message);
}
