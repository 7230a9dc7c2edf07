// Stand-in for LevelPlay (the served SDK can't run here): told how start-up ended.
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
