package com.ixtafen.learn_to_draw.widget;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing unless overridden; callers override the one
 * they need (mostly onAnimationEnd).
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
}
