package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's GL view. There is no renderer here: the events queued for
 * the GL thread run in order on the main looper.
 */
public class Cocos2dxGLSurfaceView {

    private static Cocos2dxGLSurfaceView sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    Cocos2dxGLSurfaceView() {
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(final Runnable runnable) {
        mHandler.post(runnable);
    }
}
