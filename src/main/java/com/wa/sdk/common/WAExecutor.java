package com.wa.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads and its way back to the main thread.
 */
public class WAExecutor {

    private static final WAExecutor INSTANCE = new WAExecutor();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static WAExecutor getInstance() {
        return INSTANCE;
    }

    public void addExecTask(Runnable task) {
        mExecutor.execute(task);
    }

    /**
     * The executor that the SDK's network AsyncTasks run on.
     */
    public Executor getExecutorNetwork() {
        return mExecutor;
    }

    /**
     * Posts task to the main thread.
     */
    public void runOnMainThread(Runnable task) {
        mMainHandler.post(task);
    }
}
