package com.wa.sdk.track;

import android.content.Context;

/**
 * The login funnel's tracking points, from opening the login UI to the login result. Each does
 * nothing unless overridden.
 */
public abstract class WAILoginTrack {

    /**
     * 调用登录界面
     */
    public void ghwCallLoginUI(Context context, int loginWayCount) {
    }

    /**
     * 展示登录窗口
     */
    public void ghwShowLoginWindow(Context context, boolean showDialog, int loginWayCount) {
    }

    public void ghwShowLoginWindowSuccess(Context context) {
    }

    /**
     * 开始获取登录方式
     */
    public void ghwInitiatedLoginWay(Context context) {
    }

    /**
     * 获取登录方式结果：方式的数量，或错误码
     */
    public void ghwPostLoginWay(Context context, String loginWayCount) {
    }

    /**
     * 发起平台登录
     */
    public void ghwInitiatedPlatformLogin(Context context, String platformName) {
    }

    /**
     * 平台登录结果
     */
    public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus) {
    }

    public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus, String errorMsg) {
    }

    /**
     * SDK服务器登录结果
     */
    public void ghwPostWingLogin(Context context, String loginStatus) {
    }

    /**
     * 勾选隐私协议：1 勾选，0 取消
     */
    public void ghwPrivacyClick(Context context, int status) {
    }
}
