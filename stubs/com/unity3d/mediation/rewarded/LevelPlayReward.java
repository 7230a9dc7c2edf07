// Stand-in for LevelPlay (the served SDK can't run here): the reward a rewarded ad grants.
package com.unity3d.mediation.rewarded;

public final class LevelPlayReward {}
