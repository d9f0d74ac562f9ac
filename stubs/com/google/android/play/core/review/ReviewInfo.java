package com.google.android.play.core.review;

/**
 * Stand-in for the Play In-App Review library's ReviewInfo (see ReviewManager): the go-ahead for
 * one review flow.
 */
public final class ReviewInfo {

    private boolean used;

    ReviewInfo() {
    }

    /** A ReviewInfo opens one flow only. */
    synchronized boolean use() {
        boolean first = !used;
        used = true;
        return first;
    }
}
