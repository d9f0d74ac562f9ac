/*
 * Holds package-level static helpers for the floating page. Two methods decide when to auto-open
 * the page and when to show the full button, and the rest send analytics events. The decision
 * methods read the online client parameter and the "wa_sdk_config" preferences. Whenever they
 * return true, they save a marker, so later calls the same day, or on the same device, return
 * false. Each track method builds a WAEvent with a fixed name and its own values and tracks it
 * with the given context.
 */
package com.wa.sdk.wa.user.floating;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.common.utils.TimeUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

/**
 * 悬浮窗口上所有的外抛数据在此追踪
 */
public abstract class FloatingHelper {

    /**
     * 检测是否可以展示悬浮窗口界面
     * 条件是全局参数-自动打开悬浮详情页，然后按照不再提醒开关判断
     */
    static boolean shouldAutoShowFloating() {
        // Checks IS_SHOWING first so that a page that is already open is not requested again.
        if (WAFloatingWebActivity.IS_SHOWING) {
            LogUtil.d(SdkConstants.logTag, "WAFloatingHelper", "check auto show floating page: already showing");
            return false;
        }

        // Only the value 1 enables auto-opening. Any other value returns false without touching
        // the preferences.
        if (WASdkOnlineParameter.getInstance().getClientParameter().getFloatingPageAutoOpen() == 1) {
            WASharedPrefHelper prefHelper =
                    WASharedPrefHelper.newInstance(WASdkProperties.getInstance().getApplicationContext()
                            , "wa_sdk_config");
            // 用户协议不再提醒开关
            boolean isNotRemind = prefHelper.getBoolean("sp_key_floating_do_not_remind", false);
            // When reminders are on, the page opens at most once per day. The current time is
            // saved as soon as true is returned, so calling this method counts as showing the
            // page.
            if (!isNotRemind) {
                long lastTime = prefHelper.getLong("sp_key_floating_window_auto_show_date", 0);
                boolean isTodayHasShowed = TimeUtils.isToday(lastTime);
                LogUtil.d(SdkConstants.logTag, "WAFloatingHelper", "check auto show floating page: isNotRemind：" + isNotRemind
                        + ", isTodayHasShowed：" + isTodayHasShowed
                        + " , Time:" + lastTime);
                if (!isTodayHasShowed) {
                    prefHelper.saveLong("sp_key_floating_window_auto_show_date", System.currentTimeMillis());
                }
                return !isTodayHasShowed;
            } else {
                // 比对远端与本地存储的刷新标记，不同则弹出
                String lastRefresh = prefHelper.getString("sp_key_floating_page_refresh_auto_open", "");
                // Nothing here writes either refresh key. While the two stored marks differ, every
                // call returns true.
                String currentRefresh = prefHelper.getString("sp_key_floating_local_refresh_auto_open", "");
                boolean isRefreshState = !currentRefresh.equals(lastRefresh);
                LogUtil.d(SdkConstants.logTag, "WAFloatingHelper", "check auto show floating page: isNotRemind：" + isNotRemind
                        + ", RefreshState：" + isRefreshState
                        + ", Remote:" + lastRefresh
                        + ", Local:" + currentRefresh);
                return isRefreshState;
            }
        } else {
            return false;
        }
    }

    /**
     * 检测是否显示悬浮按钮
     *
     * @return true 完整的大按钮 false 小按钮
     */
    static boolean shouldShowFullButton() {
        // Control 1 shows the full button once per device: the first call returns true and clears
        // the flag. Control 2 shows it once per day by saving a timestamp. Any other value always
        // gives the small button.
        WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(WASdkProperties.getInstance().getApplicationContext()
                , "wa_sdk_config");
        int control = WASdkOnlineParameter.getInstance().getClientParameter().getFloatingPageControl();
        if (control == 1) {
            boolean firstShowDevice = prefHelper.getBoolean("sp_key_floating_page_first_show", true);
            LogUtil.d(SdkConstants.logTag, "WAFloatingHelper", "check show full floating button - device first time, isFirstShow：" + firstShowDevice);
            if (firstShowDevice) {
                prefHelper.saveBoolean("sp_key_floating_page_first_show", false);
            }
            return firstShowDevice;
        } else if (control == 2) {
            long lastShow = prefHelper.getLong("sp_key_floating_button_full_show_date", 0);
            boolean isTodayHasShowed = TimeUtils.isToday(lastShow);
            LogUtil.d(SdkConstants.logTag, "WAFloatingHelper", "check show full floating button - every day first time，isTodayHasShowed："
                    + isTodayHasShowed + ", LastShow:" + lastShow);
            if (!isTodayHasShowed) {
                prefHelper.saveLong("sp_key_floating_button_full_show_date", System.currentTimeMillis());
            }
            return !isTodayHasShowed;
        } else {
            return false;
        }
    }

    /**
     * 用户确实打开了悬浮窗口
     */
    static void trackUserOpen(Context context) {
        // Sends the open event with no extra values.
        new WAEvent.Builder()
                .setDefaultEventName("ghw_floating_page_user_open")
                .build()
                .track(context);
    }

    /**
     * 用户关闭了悬浮窗口，无论以哪种形式展示
     *
     * @param duration 展示时长
     * @param type     关闭类型
     */
    static void trackUserClose(Context context, long duration, int type) {
        // Logs the duration and close type, then sends them as fpduration and closeType.
        LogUtil.d(SdkConstants.logTag, "WAFloatingHelper", "track UserClose: duration:" + duration + " , close:" + type);
        new WAEvent.Builder()
                .setDefaultEventName("ghw_floating_page_close")
                .addDefaultEventValue("fpduration", duration)
                .addDefaultEventValue("closeType", type)
                .build()
                .track(context);
    }

    /**
     * 手动修改了不再提醒开关
     */
    static void trackUpdateNotRemind(Context context, boolean isNotRemind) {
        // The boolean is sent as 1 or 0 under nrstatus.
        LogUtil.d(SdkConstants.logTag, "WAFloatingHelper", "track UpdateNotRemind: " + (isNotRemind ? 1 : 0));
        new WAEvent.Builder()
                .setDefaultEventName("ghw_floating_page_update_not_remind")
                .addDefaultEventValue("nrstatus", isNotRemind ? 1 : 0)
                .build()
                .track(context);
    }

    /**
     * 通知上层显示或者更新广告
     */
    static void trackCallShowAds(Context context, int adType) {
        // Sends the ad type unchanged under adType.
        LogUtil.d(SdkConstants.logTag, "WAFloatingHelper", "track CallShowAds: " + adType);
        new WAEvent.Builder()
                .setDefaultEventName("ghw_floating_page_call_show_ads")
                .addDefaultEventValue("adType", adType)
                .build()
                .track(context);
    }

    /**
     * 对接活动跳转至悬浮窗口时调用
     */
    static void trackOpenWebActivity(Context context) {
        // Sends the event for a jump into the floating page, with no extra values.
        new WAEvent.Builder()
                .setDefaultEventName("ghw_floating_page_open_web_activity")
                .build()
                .track(context);
    }

    /**
     * 自动打开了悬浮窗口
     */
    static void trackAutoOpen(Context context) {
        // Sends the auto-open event, with no extra values.
        new WAEvent.Builder()
                .setDefaultEventName("ghw_floating_page_auto_open")
                .build()
                .track(context);
    }
}
