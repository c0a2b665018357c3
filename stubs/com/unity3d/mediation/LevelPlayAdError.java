package com.unity3d.mediation;

/** Stand-in for Unity LevelPlay's ad error (no registry serves the SDK). */
public class LevelPlayAdError {
}
