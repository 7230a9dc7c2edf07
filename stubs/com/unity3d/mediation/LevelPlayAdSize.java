// Stand-in for LevelPlay (the served SDK can't run here): the banner size the code asks for.
package com.unity3d.mediation;

public final class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize();

    private LevelPlayAdSize() {}
}
