package com.wa.sdk.google.core;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.firebase.push.PushApi;

/**
 * The GOOGLE core component: the Google advertising id, the Play in-app review, and the start of
 * Firebase push, which runs on Google's services.
 */
public class WAGoogleCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        PushApi.getInstance().init(activity);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // Google's services here have no log switch of their own; LogUtil's is set by the core.
    }

    @NonNull
    @Override
    public String getGGAdvertisingId(@NonNull Context context) {
        return WAUtil.getGoogleAdsId(context);
    }

    /**
     * Runs the Play in-app review flow. As Play tells nothing of what the user did, success (true)
     * only means the flow has ended.
     */
    @Override
    public void openReview(@NonNull Activity activity, @NonNull WACallback<Boolean> callback) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (!request.isSuccessful()) {
                callback.onError(400, "request review flow failed: " + request.getException(), false, request.getException());
                return;
            }
            manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(flow -> {
                if (flow.isSuccessful()) {
                    callback.onSuccess(200, "review flow finished", true);
                } else {
                    callback.onError(400, "review flow failed: " + flow.getException(), false, flow.getException());
                }
            });
        });
    }
}
