/*
 * Keeps a weak reference to the activity most recently created or resumed, fed by lifecycle
 * callbacks that init registers once with the application. Until init runs nothing is tracked and
 * getTopActivity gives null. Every read and write of the reference holds the instance lock.
 */
package com.wa.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities to know which one is on top.
 */
public class WAActivityLifecycleUtil implements Application.ActivityLifecycleCallbacks {

    private static final WAActivityLifecycleUtil INSTANCE = new WAActivityLifecycleUtil();

    /**
     * Weak so the tracker never keeps a closed activity in memory; it starts empty, so
     * getTopActivity returns null before init.
     */
    private WeakReference<Activity> mTopActivity = new WeakReference<>(null);
    private Application mApplication;

    public static WAActivityLifecycleUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Takes activity as the top one and, the first time, starts following the application's
     * activities.
     */
    public synchronized void init(Activity activity) {
        mTopActivity = new WeakReference<>(activity);
        // mApplication also serves as the registered flag, so repeated init calls only update the
        // top activity and never register the callbacks twice.
        if (mApplication == null) {
            mApplication = activity.getApplication();
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * The activity last created or resumed that is still alive, or null.
     */
    public synchronized Activity getTopActivity() {
        Activity activity = mTopActivity.get();
        // A reference that still resolves can point to an activity that is finishing, so the
        // liveness checks are needed besides the null check.
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }

    private synchronized void setTop(Activity activity) {
        mTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this) {
            // Clears only when the destroyed activity is the current top; if an older activity is
            // destroyed after a newer one resumed, the newer one stays.
            if (mTopActivity.get() == activity) {
                mTopActivity = new WeakReference<>(null);
            }
        }
    }
}
