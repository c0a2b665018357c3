package com.google.android.play.core.review;

/**
 * Stand-in for Play In-App Review's ReviewInfo: the ticket for one review flow.
 */
public class ReviewInfo {
}
