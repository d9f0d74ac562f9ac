/*
 * Forwards consent calls to the component that WAComponentFactory creates for platform "WINGA",
 * module "CMP", looked up again on each call. When the factory gives null, both methods log it;
 * checkConsentPreferences then reports error 400 with data false to a non-null callback and never
 * reaches a component.
 */
package com.wa.sdk.cmp;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

/**
 * Static facade over the "WINGA" consent component.
 */
public final class WACmpProxy {

    /**
     * 打开隐私同意设置界面
     */
    public static void showConsentPreferences(FragmentActivity activity) {
        WAICmp cmp = WAComponentFactory.createComponent("WINGA", "CMP");
        if (null == cmp) {
            LogUtil.e("WA_INTERFACE_5.3.0", "cmp module not found!");
            return;
        }
        cmp.showPreferences(activity);
    }

    /**
     * 是否需要提供隐私同意设置；模块缺失时回调错误400、false
     */
    public static void checkConsentPreferences(WACallback<Boolean> callback) {
        WAICmp cmp = WAComponentFactory.createComponent("WINGA", "CMP");
        if (null == cmp) {
            LogUtil.e("WA_INTERFACE_5.3.0", "cmp module not found!");
            if (null != callback) {
                callback.onError(400, "cmp module not found!", false, null);
            }
            return;
        }
        cmp.checkPreferences(callback);
    }
}
