package com.google.android.play.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.RatingBar;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play In-App Review library's ReviewManager (the Play Store can't be had here):
 * the review flow is a plain dialog with a star rating. As with the Play Store, the flow's task
 * succeeds however the user leaves it, and tells nothing of the rating.
 */
public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        TaskCompletionSource<Void> flow = new TaskCompletionSource<>();
        if (!reviewInfo.use()) {
            flow.setResult(null);
            return flow.getTask();
        }
        RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1);
        new AlertDialog.Builder(activity)
                .setTitle("Rate this game")
                .setView(stars)
                .setPositiveButton("Submit", null)
                .setNegativeButton("Not now", null)
                .setOnDismissListener(dialog -> flow.trySetResult(null))
                .show();
        return flow.getTask();
    }
}
