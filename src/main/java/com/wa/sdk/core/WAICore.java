/*
 * Base class for core components created by WAComponentFactory and driven by WACoreProxy. Only
 * initialize and setDebugMode must be implemented. Every other hook defaults to doing nothing,
 * returning an empty string or returning false, so a subclass overrides just what it supports.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

public abstract class WAICore {

    /**
     * 初始化
     *
     * @param activity Activity
     */
    public abstract void initialize(Activity activity);

    /**
     * 应用创建时调用
     *
     * @param application Application
     */
    public void onAppCreate(Application application) {
    }

    /**
     * 异步加载参数
     *
     * @param context  context
     * @param callback WACallback
     */
    public void loadParameterAsync(@NonNull Context context, WACallback<Void> callback) {
    }

    /**
     * 在线加载参数
     */
    public boolean loadOnlineParameterAndWaite(){
        // The default reports that no parameters were loaded.
        return false;
    }

    /**
     * 设置组件日志模式
     *
     * @param debugMode Logcat打印开关：true=打印，false=不打印。
     */
    public abstract void setDebugMode(boolean debugMode);

    /**
     * 获取客户端Id
     *
     * @param context context
     * @return 客户端Id
     */
    @NonNull
    public String getClientId(@NonNull Context context) {
        // An empty string rather than null keeps the @NonNull contract, and WACoreProxy returns
        // this value unchanged to its caller.
        return "";
    }

    /**
     * 获取隐私协议上次更新时间
     */
    @NonNull
    public String getPrivacyUpdateTime(@NonNull Context context) {
        return "";
    }


    /**
     * Same empty-string default as the other getters; WACoreProxy.getPrivacyUrl passes it through.
     */
    @NonNull
    public String getPrivacyUrl(@NonNull Context context) {
        return "";
    }


    /**
     * The default never invokes the callback, so a caller of WACoreProxy.showPrivacyUI gets no
     * reply unless a subclass overrides this; showOpenUrl below works the same.
     */
    public void showPrivacyUI(@NonNull Context context, @NonNull WACallback<WAResult> callback) {
    }

    public void showOpenUrl(@NonNull Context context, @NonNull WACallback<WAResult> callback) {
    }

    /**
     * 以异步模式获取华为设备的广告Id
     */
    public void getHWAdvertisingId(@NonNull Context context, @NonNull WACallback<String> callback) {

    }

    /**
     * 以同步模式获取Google设备的广告Id
     */
    @NonNull
    public String getGGAdvertisingId(@NonNull Context context) {
        // Synchronous counterpart of getHWAdvertisingId; the default gives an empty string rather
        // than an id.
        return "";
    }

    /**
     * 上报买量信息
     */
    public void reportInstallCampaign(@NonNull Context context) {

    }

    /**
     * 组件销毁，在App退出时调用
     */
    public void destroy(@NonNull Context context) {
    }

    /**
     * 获取延迟应用链接数据
     */
    public void fetchDeferredAppLinkData(@NonNull Context context, @NonNull WACallback<String> callback) {
    }

    /**
     *  退出游戏
     */
    public void exitGame(Activity activity, @NonNull WACallback<WAResult> callback) {
    }

    /**
     *  打开应用内评分
     */
    public void openReview(@NonNull Activity activity, @NonNull WACallback<Boolean> callback) {
    }
}
