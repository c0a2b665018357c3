package com.unity3d.mediation;

/** Stand-in for Unity LevelPlay's ad info (no registry serves the SDK). */
public class LevelPlayAdInfo {
}
