package com.unity3d.mediation.banner;

/** Stand-in for Unity LevelPlay's banner listener (no registry serves the SDK). */
public interface LevelPlayBannerAdViewListener {
}
