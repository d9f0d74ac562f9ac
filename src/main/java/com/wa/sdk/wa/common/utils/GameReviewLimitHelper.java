/*
 * Counts game review prompts per pair of SDK user id and game user id, stored in the default
 * preferences. The count is compared with a limit read from manifest metadata, which defaults to
 * 3. addTimes increments the count and isLimit reports whether it has reached the limit; nothing
 * here lowers the count.
 */
package com.wa.sdk.wa.common.utils;

import android.os.Bundle;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkConstants;

/**
 * 游戏评分次数限制辅助类
 */
public class GameReviewLimitHelper {

    private static final int DEFAULT_MAX_TIMES = 3;
    private static final String META_KEY_GAME_REVIEW_TIMES = "com.wa.sdk.GAME_REVIEW_TIMES";

    /**
     * 次数+1
     */
    public static void addTimes() {
        WASharedPrefHelper sph = WASharedPrefHelper.newDefaultInstance();
        String timesKey = getTimesSpKey();
        // A missing key reads as 0, so the first call stores 1.
        int times = sph.getInt(timesKey, 0) + 1;
        sph.saveInt(timesKey, times);
        LogUtil.d(SdkConstants.logTag, "GameReview add times success. current: " + times);
    }

    /**
     * 获取限制次数，默认3次。可在清单文件中添加com.wa.sdk.GAME_REVIEW_TIMES进行配置
     */
    private static int getLimitTimes() {
        Bundle mataData = WAUtil.getMataDatasFromManifest(WASdkProperties.getInstance().getApplicationContext());
        if (mataData == null || !mataData.containsKey(META_KEY_GAME_REVIEW_TIMES)) return DEFAULT_MAX_TIMES;
        // Bundle.getInt returns the default of 3 when the metadata value is present but not stored
        // as an int.
        return mataData.getInt(META_KEY_GAME_REVIEW_TIMES, DEFAULT_MAX_TIMES);
    }

    /**
     * 获取参与评分的唯一键
     */
    private static String getTimesSpKey() {
        WASdkProperties sdkProperties = WASdkProperties.getInstance();
        // Each user id and game user id pair gets its own counter, so a different game user starts
        // again from zero.
        return "sp_key_game_review_times_" + sdkProperties.getUserId() + "_" + sdkProperties.getGameUserId();
    }

    /**
     * 次数是否达到限制
     *
     * @return true 已达到限制
     */
    public static boolean isLimit() {
        String timesKey = getTimesSpKey();
        int times = WASharedPrefHelper.newDefaultInstance().getInt(timesKey, 0);
        int limitTimes = getLimitTimes();
        LogUtil.d(SdkConstants.logTag, "GameReview times limit " + times + "/" + limitTimes);
        // With the default limit, this returns true from the third addTimes call onward.
        return times >= limitTimes;
    }
}
