/*
 * Places a caller-supplied view on screen as a window through a caller-supplied WindowManager and
 * layout params, all held in public fields. addView, updateView and removeView each check their
 * fields for null first, so none of them acts until the caller has set these fields.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.wa.sdk.common.utils.LogUtil;

public class FloatingWindow {


        public Activity activity;

        public View floatView;
        public WindowManager windowManager;
        public WindowManager.LayoutParams layoutParams;


    public void removeView() {
        try {
            if (null != windowManager && null != floatView) {
                // removeViewImmediate detaches the view synchronously, and any exception it throws
                // is swallowed without logging.
                windowManager.removeViewImmediate(floatView);
            }
        }catch (Exception e){

        }
    }

    /**
     * 添加浮标
     */
    public void addView() {
        if (null == windowManager || null == layoutParams || null == floatView) {
            LogUtil.e(SdkConstants.logTag,"FlowBean--Logcat Uninitialized");
            return;
        }
        try {
            // An exception from addView is logged with its stack trace and not rethrown, so the
            // caller cannot tell whether the view was shown.
            windowManager.addView(floatView, layoutParams);
        }catch (Exception e) {
            LogUtil.e(SdkConstants.logTag,"FlowBean--" + LogUtil.getStackTrace(e));
            return;
        }
    }

    public void updateView() {
        if (null != windowManager && null != floatView && null != layoutParams){
            // Unlike add and remove, this call has no try block, so an exception from
            // updateViewLayout reaches the caller.
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

}
