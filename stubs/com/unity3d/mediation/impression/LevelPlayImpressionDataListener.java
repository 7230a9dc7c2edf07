// Stand-in for LevelPlay (the served SDK can't run here): told what each impression earned.
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData data);
}
