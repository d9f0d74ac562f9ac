package com.google.android.play.core.review;

import android.content.Context;

/**
 * Stand-in for the Play In-App Review library's factory (com.google.android.play.core.review;
 * the Play Store can't be had here).
 */
public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
