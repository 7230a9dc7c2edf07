// Stand-in for LevelPlay (the served SDK can't run here): the configuration a successful start-up hands over (the code reads none of it).
package com.unity3d.mediation;

public final class LevelPlayConfiguration {}
