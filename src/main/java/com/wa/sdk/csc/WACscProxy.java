/*
 * Static facade for the customer-service component, looked up again on each call from
 * WAComponentFactory under name "CSC" and module "CSC". When the component is absent each method
 * logs an error and degrades: boolean queries return false, actions do nothing, and the unread
 * count reports an error.
 */
package com.wa.sdk.csc;

import androidx.annotation.NonNull;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

public class WACscProxy {

    /**
     * 设置Csc中Sdk的语言
     * @param lang 语言代码
     */
    public static void setSDKLanguage(String lang) {
        // A fresh lookup on every call means the proxy holds no state; a missing module only logs
        // and drops the language.
        WAICsc waCsc = WAComponentFactory.createComponent("CSC", "CSC");
        if (waCsc == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "aihelp module not fount!");
            return;
        }
        waCsc.setSDKLanguage(lang);
    }

    /**
     *判断账号是否打开了ai客服页面
     */
    public static boolean isOpenAiHelp() {
        // A false result means either the page is not open or the module is missing; the two cases
        // are not told apart.
        WAICsc waCsc = WAComponentFactory.createComponent("CSC", "CSC");
        if (waCsc == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "aihelp module not fount!");
            return false;
        }
        return waCsc.isOpenAiHelp();
    }

    /**
     * 打开Aihelp反馈页面
     */
    public static void openAiHelpV2() {
        WAICsc waCsc = WAComponentFactory.createComponent("CSC", "CSC");
        if (waCsc == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "aihelp module not fount!");
            return;
        }
        waCsc.openAiHelpV2();

    }


    /**
     * 判断账号是否打开了ai客服页面
     */
    public static boolean isOpenGameReviewAiHelp() {
        // As with isOpenAiHelp, false also covers a missing module.
        WAICsc waCsc=  WAComponentFactory.createComponent("CSC", "CSC");
        if (waCsc == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "aihelp module not fount!");
            return false;
        }
        return waCsc.isOpenGameReviewAiHelp();
    }

    /**
     * 打开GameReview侧Ai客服反馈页面
     */
    public static void openGameReviewAiHelp() {
        WAICsc waCsc=  WAComponentFactory.createComponent("CSC", "CSC");
        if (waCsc == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "aihelp module not fount!");
            return;
        }
        waCsc.openGameReviewAiHelp();

    }

    /**
     * 获取未读消息数量
     *
     * @param callback
     */
    public static void getUnreadMessageCount(@NonNull WACallback<Integer> callback) {
        WAICsc waCsc = WAComponentFactory.createComponent("CSC", "CSC");
        if (waCsc == null) {
            LogUtil.e("WA_INTERFACE_5.3.0", "aihelp module not fount!");
            // The callback is still null-checked despite @NonNull; on a missing module it receives
            // error 400 with a count of 0 and no throwable.
            if (callback != null) {
                callback.onError(400, "aihelp module not fount!", 0, null);
            }
            return;
        }
        // The component answers through the same callback; this proxy adds nothing to the result.
        waCsc.getUnreadMessageCount(callback);
    }
}
