package com.wa.sdk.common.model;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one activity-result handler per request code and hands each result to its handler.
 */
public class WACallbackManagerImpl extends WACallbackManager {

    /**
     * The request codes that the SDK starts activities with: one per screen or flow.
     */
    public enum RequestCodeOffset {
        GoogleLogin,
        GoogleServiceError,
        DisplayAchievement,
        AccountManager,
        AccountDeletion,
        ApplicationSettings,
        CNUILogin,
        CNRealName,
        CNAgreement,
        GameReview,
        SystemShare,
        SystemShareReceiver;

        private static final int BASE = 0xface;

        public int toRequestCode() {
            return BASE + ordinal();
        }
    }

    /**
     * A handler for one request code; true when it consumed the result.
     */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    @Override
    public synchronized void registerCallbackImpl(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = mCallbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
