// Stand-in for LevelPlay (the served SDK can't run here): why an ad failed to load or show.
package com.unity3d.mediation;

public final class LevelPlayAdError {
    private final String adUnitId;
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(String adUnitId, int errorCode, String errorMessage) {
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getAdUnitId() { return adUnitId; }
    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
}
