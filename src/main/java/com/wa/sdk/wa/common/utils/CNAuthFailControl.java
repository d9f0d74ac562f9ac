/*
 * Tracks failed real-name authentication attempts and a freeze deadline for each user id. All
 * users share one JSON object in the wa_sdk_config preferences, keyed by user id, and each entry
 * holds failure_times and frozen_time. getInstance reads the user's entry; the opt methods change
 * only the in-memory values, so nothing persists until save is called. Failures go through
 * optPlusFailureTimes, isOverMaxFailureTimes reports whether the limit is reached, optFreezeAuth
 * sets the deadline, and isFrozen compares that deadline with the clock. A value of -1 means
 * nothing was stored.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证失败控制。
 * 连续3次认证失败后，冻结2小时。
 */
public class CNAuthFailControl {

    // 规则：连续MAX_FAILURE_TIMES次失败后，冻结FREEZE_MILLISECOND毫秒
    private static final int MAX_FAILURE_TIMES = 3;
    /**
     * 2 h × 60 min × 60 s × 1000 ms = 7,200,000 ms.
     */
    private static final long FREEZE_MILLISECOND = 2 * 60 * 60 * 1000L;

    private final RealNameFailureData data; // 实名失败控制

    private CNAuthFailControl(RealNameFailureData data) {
        this.data = data;
    }

    public static CNAuthFailControl getInstance(Context context, String userId) {
        // Every call creates a new object and reads storage again. Two instances for the same user
        // do not see each other's unsaved changes, and the last save replaces that user's entry.
        return new CNAuthFailControl(new RealNameFailureData(userId).load(context));
    }

    public String formatFailureTips(String format) {
        // Remaining attempts: with 1 stored failure this gives 3 - 1 = 2. With nothing stored
        // (-1), the value clamps to 0 and gives 3.
        return String.format(format, MAX_FAILURE_TIMES - Math.max(data.failure_times, 0));
    }

    public String formatFrozenTips(String format) {
        // The deadline is formatted in the device's default time zone. If nothing was stored, the
        // -1 value is still formatted as a date.
        return String.format(format, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(data.frozen_time)));
    }

    public boolean isFrozen() { // 判断是否冻结
        long current = System.currentTimeMillis();
        // A stored -1 or any past deadline yields false. After optFreezeAuth this yields true for
        // the next two hours.
        boolean isFrozen = current < data.frozen_time;
        LogUtil.d(SdkConstants.logTag, "CNAuthFailControl::isFrozen->current:" + current + "  frozen:" + data.frozen_time + "  result->" + isFrozen);
        return isFrozen;
    }

    /**
     * 判断失败次数是否超过限制
     *
     * @return true: 超过最大限制；false：未超过最大限制
     */
    public boolean isOverMaxFailureTimes() {
        // The -1 sentinel counts as below the limit.
        return data.failure_times >= MAX_FAILURE_TIMES;
    }

    public void optFreezeAuth() {
        // The counter is cleared so the user has the full three attempts again once the freeze
        // ends.
        data.failure_times = 0;
        data.frozen_time = System.currentTimeMillis() + FREEZE_MILLISECOND;
        LogUtil.d(SdkConstants.logTag, "CNAuthFailControl::optFreezeAuth-> freeze after::failure times:" + data.failure_times + " ,frozen time:" + data.frozen_time);
    }

    public void optPlusFailureTimes() {
        // Clamping first turns -1 into 0, so the first recorded failure becomes 1 rather than 0.
        data.failure_times = Math.max(data.failure_times, 0); // 错误状态时重置为0
        ++data.failure_times;
        LogUtil.d(SdkConstants.logTag, "CNAuthFailControl::optPlusFailureTimes-> plus failure times after::failure times:" + data.failure_times + " ,frozen time:" + data.frozen_time);
    }

    public boolean save(Context context) {
        return data.save(context);
    }

    private static class RealNameFailureData {
        private String userid;
        /**
         * -1 in both fields marks that no stored value was loaded.
         */
        private int failure_times = -1;
        private long frozen_time = -1;

        private RealNameFailureData() {
        }

        public RealNameFailureData(String userid) {
            this.userid = userid;
        }

        public RealNameFailureData load(Context context) {
            // Without a context or user id, nothing is read and both fields stay -1.
            if (context == null || TextUtils.isEmpty(userid)) {
                LogUtil.e(SdkConstants.logTag, "CNProtect::loadData Error! context-> " + context + ", userid-> " + userid);
                return this;
            }

            WASharedPrefHelper sph = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
            String allFailures = sph.getString("sp_key_real_name_failure_control", "");
            LogUtil.d(SdkConstants.logTag, "CNAuthFailControl::load :all->" + allFailures);

            try {
                JSONObject jsonObject;
                // An empty store, a missing user key or missing fields all leave the -1 defaults
                // in place.
                if (!TextUtils.isEmpty(allFailures)) {
                    jsonObject = new JSONObject(allFailures);

                    JSONObject jsonObjectUser = jsonObject.optJSONObject(userid);
                    LogUtil.d(SdkConstants.logTag, "CNAuthFailControl::load :user->" + (jsonObjectUser == null ? "empty!" : jsonObjectUser.toString()));
                    if (jsonObjectUser != null) {
                        this.failure_times = jsonObjectUser.optInt("failure_times", -1);
                        this.frozen_time = jsonObjectUser.optLong("frozen_time", -1);
                    }
                }
            } catch (JSONException e) {
                // On malformed stored text the error is only logged, and the fields keep whatever
                // values were set before the failure.
                e.printStackTrace();
                LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
            }

            return this;
        }

        public boolean save(Context context) {
            if (context == null || TextUtils.isEmpty(userid)) {
                LogUtil.e(SdkConstants.logTag, "CNProtect::saveData Error! context-> " + context + ", userid-> " + userid);
                return false;
            }

            WASharedPrefHelper sph = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
            String allFailures = sph.getString("sp_key_real_name_failure_control", "");
            JSONObject allFailuresJson;
            JSONObject jsonObject_user;
            try {
                // An empty stored string is not valid JSON and throws here, as does corrupt text.
                // The catch then starts over with new objects, so the saved result holds only this
                // user's entry.
                allFailuresJson = new JSONObject(allFailures);
                jsonObject_user = allFailuresJson.optJSONObject(userid);
                if (jsonObject_user == null) {
                    jsonObject_user = new JSONObject();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                allFailuresJson = new JSONObject();
                jsonObject_user = new JSONObject();
            }
            LogUtil.d(SdkConstants.logTag, "CNAuthFailControl::save before:\nall->" + allFailuresJson.toString() + "\nuser->" + jsonObject_user.toString());
            try {
                jsonObject_user.put("failure_times", failure_times);
                jsonObject_user.put("frozen_time", frozen_time);
                // Only this user's key is replaced; other users' entries in the parsed object are
                // written back unchanged.
                allFailuresJson.put(userid, jsonObject_user);

                String str = allFailuresJson.toString();
                LogUtil.d(SdkConstants.logTag, "CNAuthFailControl::save after:\nall->" + allFailuresJson.toString() + "\nuser->" + jsonObject_user.toString());
                // The result reports whether the preference write succeeded. A JSON error while
                // building the result falls through and returns false.
                return sph.saveString("sp_key_real_name_failure_control", str);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }
    }
}
