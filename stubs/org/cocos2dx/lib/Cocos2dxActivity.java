package org.cocos2dx.lib;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is a host program, not rebuilt here).
 * It shows an empty view where the engine would draw, and runs "GL thread" work through
 * {@link Cocos2dxGLSurfaceView#queueEvent}.
 */
public class Cocos2dxActivity extends FragmentActivity {

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new Cocos2dxGLSurfaceView();
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
