package com.wa.sdk.user.model;

/**
 * Outcome of the in-game review dialog: one method per answer, or onError when it can't open.
 */
public interface WAGameReviewCallback {

    void onError(int code, String message);

    void onReject();

    void onOpenAiHelp();

    void onReviewComplete();
}
