/*
 * Counts consecutive failed email logins under fixed keys in the wa_sdk_config preferences. The
 * count is not per account, and each read goes to storage, so all instances share it.
 * recordFailureTimes stores the new count, then either freezes login for two hours and shows the
 * deadline from the fifth failure, or shows a remaining-attempts warning from the third. Callers
 * check isFrozen themselves, and reset clears both values.
 */
package com.wa.sdk.wa.common.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 邮箱登录失败次数控制
 * <br>规则：<br>
 * - 连续失败MAX_FAILURE_TIMES次，提示已达到最大次数<br>
 * - 连续失败WARNING_FAILURE_TIMES次，提醒将要达到最大次数<br>
 * - 失败次数达到上限，冻结FREEZE_MILLISECOND毫秒并提示冻结截止时间<br>
 */
public class LoginEmailLimitHelper {

    // 规则：连续MAX_FAILURE_TIMES次失败后，冻结FREEZE_MILLISECOND毫秒
    private static final int MAX_FAILURE_TIMES = 5;
    private static final int WARNING_FAILURE_TIMES = 3;
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms.
     */
    private static final long FREEZE_MILLISECOND = 2 * 60 * 60 * 1000L; // 2小时

    /**
     * Used for string lookups and to build AlertDialogs, so it must be a context that can show a
     * dialog window, such as an Activity.
     */
    private final Context mContext;
    private final WASharedPrefHelper mSpHelper;

    public LoginEmailLimitHelper(Context context) {
        mContext = context;
        mSpHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
    }

    /**
     * 获取邮箱登录失败次数
     */
    private int getFailureTimes() {
        return mSpHelper.getInt("sp_key_login_email_failure_times", 0);
    }

    /**
     * 保存邮箱登录失败次数
     *
     * @param failureTimes 失败次数
     */
    private void saveFailureTimes(int failureTimes) {
        mSpHelper.saveInt("sp_key_login_email_failure_times", failureTimes);
    }

    /**
     * 获取冻结时间
     */
    private long getFrozenTime() {
        // The default of 0 is always in the past, so nothing stored means not frozen.
        return mSpHelper.getLong("sp_key_login_email_frozen_time", 0);
    }

    /**
     * 保存冻结时间
     *
     * @param frozenTime 冻结时间
     */
    private void saveFrozenTime(long frozenTime) {
        mSpHelper.saveLong("sp_key_login_email_frozen_time", frozenTime);
    }

    /**
     * 判断失败次数是否超过限制
     *
     * @return true: 超过最大限制；false：未超过最大限制
     */
    private boolean isOverFailureTimes() {
        return getFailureTimes() >= MAX_FAILURE_TIMES;
    }

    /**
     * 判断失败次数是否接近限制
     *
     * @return true: 接近最大限制；false：未到达提醒限制
     */
    private boolean isWarnFailureTimes() {
        return getFailureTimes() >= WARNING_FAILURE_TIMES;
    }

    /**
     * 判断是否已被冻结。
     */
    public boolean isFrozen() { // 判断是否冻结
        long frozenTime = getFrozenTime();
        long currentTime = System.currentTimeMillis();
        boolean isFrozen = currentTime < frozenTime;
        LogUtil.d(SdkConstants.logTag, "LoginEmailLimitHelper::isFrozen->current:" + currentTime + "  frozen:" + frozenTime + "  result->" + isFrozen);
        return isFrozen;
    }

    /**
     * 记录失败次数
     */
    public void recordFailureTimes() {
        // The new count is saved first because the checks below read it back from storage.
        saveFailureTimes(getFailureTimes() + 1);

        if (isOverFailureTimes()) {
            // 超过失败限定次数
            reset(); // 重置次数
            // This must come after reset, since reset also writes a frozen time of 0 and would
            // erase the deadline.
            saveFrozenTime(System.currentTimeMillis() + FREEZE_MILLISECOND); // 冻结时长

            // 提示冻结截止时间
            showOverTips();
        } else if (isWarnFailureTimes()) {
            // Failures 3 and 4 show this warning with 2 and 1 attempts left; failure 5 freezes
            // instead.
            showWarningTips();
        }
    }

    /**
     * 重置失败次数、冻结截止时间。
     */
    public void reset() {
        saveFailureTimes(0);
        saveFrozenTime(0);
    }

    public void showOverTips() {
        String msg = String.format(mContext.getString(R.string.wa_sdk_login_email_fialed_times_limit_reached),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(getFrozenTime())));
        new AlertDialog.Builder(mContext).setCancelable(false).setMessage(msg)
                .setPositiveButton(R.string.wa_sdk_ok, null).show();
    }

    public void showWarningTips() {
        String msg = String.format(mContext.getString(R.string.wa_sdk_login_email_fialed_times_limit_warning),
                MAX_FAILURE_TIMES - getFailureTimes());
        new AlertDialog.Builder(mContext).setCancelable(false).setMessage(msg)
                .setPositiveButton(R.string.wa_sdk_ok, null).show();
    }

}
