/*
 * Holds one lazily created process-wide instance, always a WACallbackManagerImpl; handlers are
 * registered per request code and looked up when an activity result arrives.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

/**
 * Routes activity results to the handler registered for their request code.
 */
public abstract class WACallbackManager {

    private static WACallbackManager sInstance;

    /**
     * Synchronized so two first calls at the same time can't each create an instance.
     */
    public static synchronized WACallbackManager getInstance() {
        if (sInstance == null) {
            sInstance = new WACallbackManagerImpl();
        }
        return sInstance;
    }

    public abstract void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
