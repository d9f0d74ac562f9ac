/*
 * Persists login state in shared preferences through WASharedPrefHelper: WA user id and token,
 * third-party platform id, token and profile, real-name status, age, addiction flag, bound
 * accounts, the last email, mobile and dialing code used, and a running count of login days.
 * saveLoginData writes the fields of a WALoginResult, and getLoginData rebuilds one only when both
 * a platform and a token are stored. The bound-account list is keyed by the stored user id, so it
 * must be saved, read and reset while that id is still present. reset clears the session but
 * leaves the cached last platform, the WA user name, the login-day count and the last email,
 * mobile and dialing code.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.JsonUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAPlatformAccountInfo;
import com.wa.sdk.wa.common.utils.TimeUtils;
import com.wa.sdk.wa.DialingCodeBean;

import java.util.List;

public class WALoginSession {
    /**
     * Only the Context constructor uses this file name. The no-arg constructor uses the helper's
     * default instance instead.
     */
    private static final String FILE_NAME = "wa_sdk_login_config";

    private static final String KEY_LOGIN_PLATFORM = "wa_sdk_login_platform";
    private static final String KEY_LOGIN_WA_USER_ID = "wa_sdk_login_wa_sdk_user_id";
    private static final String KEY_LOGIN_WA_USER_NAME = "wa_sdk_login_wa_sdk_user_name";
    private static final String KEY_LOGIN_WA_TOKEN = "wa_sdk_login_wa_token";
    private static final String KEY_LOGIN_PLATFORM_NICK = "wa_sdk_login_platform_nickname";
    private static final String KEY_LOGIN_PLATFORM_PICTURE = "wa_sdk_login_platform_picture";
    private static final String KEY_LOGIN_PLATFORM_EMAIL = "wa_sdk_login_platform_email";
    private static final String KEY_LOGIN_PLATFORM_USER_ID = "wa_sdk_login_platform_user_id";
    private static final String KEY_LOGIN_PLATFORM_TOKEN = "wa_sdk_login_platform_token";
    private static final String KEY_LOGIN_PLATFORM_REFRESH_TOKEN = "wa_sdk_login_platform_refresh_token";
    /**
     * Written together with KEY_LOGIN_PLATFORM by saveLoginPlatform, but reset does not remove it,
     * so the last platform survives a logout.
     */
    private static final String KEY_LOGIN_CACHED_TYPE = "wa_sdk_login_cached_type";
    /**
     * The real key is this prefix plus "-" plus the current user id, so each user has a separate
     * list.
     */
    private static final String KEY_ALL_ACCOUNT_BIND_LIST = "wa_sdk_account_bind_list";
    private static final String KEY_LOGIN_FLOW_TYPE = "wa_sdk_login_flow";
    private static final String KEY_IS_BIND_MOBILE = "wa_sdk_is_bind_mobile";// boolean
    private static final String KEY_REAL_NAME_STATUS = "wa_sdk_real_name_status";
    private static final String KEY_REAL_NAME_AGE = "sp_key_real_name_age";//age
    private static final String KEY_GAME_ADDICTION = "sp_key_game_addiction";//game_addiction
    private static final String KEY_LAST_LOGIN_DATE = "wa_sdk_last_login_date";          //  上次登录的日期
    private static final String KEY_LOGIN_DAYS = "wa_sdk_login_days";          //  累计登录天数


    private WASharedPrefHelper mSharedPrefHelper;


    public WALoginSession(Context context) {
        this.mSharedPrefHelper = WASharedPrefHelper.newInstance(context, FILE_NAME);
    }

    public WALoginSession() {
        this.mSharedPrefHelper = WASharedPrefHelper.newDefaultInstance();
    }

    private void saveLoginDate(long dateMillis) {
        mSharedPrefHelper.saveLong(KEY_LAST_LOGIN_DATE, dateMillis);
    }

    private void saveLoginDays(int loginDay) {
        mSharedPrefHelper.saveInt(KEY_LOGIN_DAYS, loginDay);
    }

    /**
     * Counts distinct days with a login, not consecutive days. If the last login was yesterday and
     * the count is 3, it becomes 4, and a second call on the same day leaves it at 4. On the first
     * call the stored date defaults to 0, which is not today, so the count goes from 0 to 1. The
     * date is rewritten on every call, whether or not the count changes.
     */
    public void countLoginDays() {
        long lastLoginDate = mSharedPrefHelper.getLong(KEY_LAST_LOGIN_DATE, 0);
        /*本次登录的时间与上次不同*/
        if (!TimeUtils.isToday(lastLoginDate)) {
            int loginDays = getLoginDays();
            loginDays++;
            /*更新持久化数据*/
            saveLoginDays(loginDays);
        }
        saveLoginDate(System.currentTimeMillis());
    }

    public int getAge() {
        return mSharedPrefHelper.getInt(KEY_REAL_NAME_AGE, -1);
    }

    /**
     * Returns null when nothing is stored for this user. Otherwise Gson decodes the JSON list.
     * With no stored user id the key ends in a bare "-".
     */
    public List<WAAccount> getBoundAccount() {
        String key = KEY_ALL_ACCOUNT_BIND_LIST + "-" + getUserId();
        String data = mSharedPrefHelper.getString(key, "");
        if (!StringUtil.isEmpty(data)) {
            TypeToken<List<WAAccount>> map = new TypeToken<List<WAAccount>>() {
            };
            List<WAAccount> accountList = JsonUtil.createGson().fromJson(data, map.getType());
            return accountList;
        }
        return null;
    }

    public int getGameAddiction() {
        return mSharedPrefHelper.getInt(KEY_GAME_ADDICTION, -1);
    }

    public boolean getIsBindMobile() {
        return mSharedPrefHelper.getBoolean(KEY_IS_BIND_MOBILE, false);
    }

    public String getLastEmail() {
        return mSharedPrefHelper.getString("wa_sdk_last_email", "");
    }

    /**
     * The stored form is "name,iso2,dial" with no escaping, and the first three comma-separated
     * pieces are used. Fewer pieces make the array access throw, which is caught, so null is
     * returned.
     */
    public DialingCodeBean getLastFlagBean() {
        String str = mSharedPrefHelper.getString("wa_sdk_last_flag", "");
        DialingCodeBean bean = null;
        try {
            if (!TextUtils.isEmpty(str)) {

                String[] arrTemp = str.split(",");

                bean = new DialingCodeBean(arrTemp[0], arrTemp[1], arrTemp[2]);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public String getLastLoginPlatform() {
        return mSharedPrefHelper.getString(KEY_LOGIN_CACHED_TYPE, "");
    }

    public String getLastMobile() {
        return mSharedPrefHelper.getString("wa_sdk_last_mobile", "");
    }

    /**
     * Returns null unless both the platform and the WA token are non-empty. Nickname, picture and
     * email are not copied back into the result.
     */
    public WALoginResult getLoginData() {
        String loginPlatform = getLoginPlatform();
        String token = getToken();
        if (StringUtil.isEmpty(loginPlatform) || StringUtil.isEmpty(token)) {
            return null;
        }
        WALoginResult loginResult = new WALoginResult();
        loginResult.setPlatform(loginPlatform);
        loginResult.setUserId(getUserId());
        loginResult.setToken(token);
        loginResult.setPlatformUserId(getPlatformUserId());
        loginResult.setPlatformToken(getPlatformToken());
        loginResult.setBindMobile(getIsBindMobile());
        loginResult.setUserRealNameStatus(getUserRealNameStatus());
        loginResult.setAge(getAge());
        loginResult.setGameAddiction(getGameAddiction());
        return loginResult;
    }

    public int getLoginDays() {
        return mSharedPrefHelper.getInt(KEY_LOGIN_DAYS, 0);
    }

    /**
     * Returns 1 when no flow type has been saved.
     */
    public int getLoginFlowType() {
        return mSharedPrefHelper.getInt(KEY_LOGIN_FLOW_TYPE, 1);
    }

    public String getLoginPlatform() {
        return mSharedPrefHelper.getString(KEY_LOGIN_PLATFORM, "");
    }

    public WAPlatformAccountInfo getPlatformAccountInfo() {
        WAPlatformAccountInfo info = new WAPlatformAccountInfo();
        info.setNickname(mSharedPrefHelper.getString(KEY_LOGIN_PLATFORM_NICK, ""));
        info.setPicture(mSharedPrefHelper.getString(KEY_LOGIN_PLATFORM_PICTURE, ""));
        info.setPlatform(getLoginPlatform());
        return info;
    }

    /**
     * Each platform has its own key, built by appending the platform argument to the prefix.
     */
    public String getPlatformLoginUrl(String data) {
        return mSharedPrefHelper.getString("wa_sdk_login_url_" + data, "");
    }

    public String getPlatformToken() {
        return mSharedPrefHelper.getString(KEY_LOGIN_PLATFORM_TOKEN, "");
    }

    public String getPlatformUserId() {
        return mSharedPrefHelper.getString(KEY_LOGIN_PLATFORM_USER_ID, "");
    }

    public String getToken() {
        return mSharedPrefHelper.getString(KEY_LOGIN_WA_TOKEN, "");
    }

    public String getUserId() {
        return mSharedPrefHelper.getString(KEY_LOGIN_WA_USER_ID, "");
    }

    public int getUserRealNameStatus() {
        return mSharedPrefHelper.getInt(KEY_REAL_NAME_STATUS, -1);
    }

    public String getWAUserName() {
        return mSharedPrefHelper.getString(KEY_LOGIN_WA_USER_NAME, "");
    }

    /**
     * The bound-account list is removed first, because its key is built from getUserId(), and
     * resetWALoginData deletes that id.
     */
    public void reset() {
        /*保留上次的邮箱/手机号/国家区号*/
        resetBoundAccount();
        resetLoginPlatform();
        resetWALoginData();
        resetPlatformLoginData();
        resetLoginFlowType();
        resetIsBindMobiel();
        resetRealNameStatus();
        resetAge();
        mSharedPrefHelper.remove(KEY_LOGIN_PLATFORM_NICK);
        mSharedPrefHelper.remove(KEY_LOGIN_PLATFORM_PICTURE);
        mSharedPrefHelper.remove(KEY_LOGIN_PLATFORM_EMAIL);
    }

    public void resetAge() {
        mSharedPrefHelper.remove(KEY_REAL_NAME_AGE);
    }

    /**
     * Must run before the user id is removed. Afterwards the key would end in a bare "-" and miss
     * the user's list.
     */
    public void resetBoundAccount() {
        String key = KEY_ALL_ACCOUNT_BIND_LIST + "-" + getUserId();
        mSharedPrefHelper.remove(key);
    }

    public void resetIsBindMobiel() {
        mSharedPrefHelper.remove(KEY_IS_BIND_MOBILE);
    }

    public void resetLastLoginPlatform() {
        mSharedPrefHelper.remove(KEY_LOGIN_CACHED_TYPE);
    }

    public void resetLoginFlowType() {
        mSharedPrefHelper.remove(KEY_LOGIN_FLOW_TYPE);
    }

    public void resetLoginPlatform() {
        mSharedPrefHelper.remove(KEY_LOGIN_PLATFORM);
    }

    @Deprecated
    public void resetLoginRealName() {
        mSharedPrefHelper.remove("wa_sdk_login_need_real_name");
    }

    @Deprecated
    public void resetPaymentRealName() {
        mSharedPrefHelper.remove("wa_sdk_payment_need_real_name");
    }

    public void resetPlatformLoginData() {
        mSharedPrefHelper.remove(KEY_LOGIN_PLATFORM_USER_ID);
        mSharedPrefHelper.remove(KEY_LOGIN_PLATFORM_TOKEN);
        mSharedPrefHelper.remove(KEY_LOGIN_PLATFORM_REFRESH_TOKEN);
    }

    public void resetRealNameStatus() {
        mSharedPrefHelper.remove(KEY_REAL_NAME_STATUS);
    }

    public void resetWALoginData() {
        mSharedPrefHelper.remove(KEY_LOGIN_WA_USER_ID);
        mSharedPrefHelper.remove(KEY_LOGIN_WA_TOKEN);
    }

    public void resetWAUserName() {
        mSharedPrefHelper.remove(KEY_LOGIN_WA_USER_NAME);
    }

    public void saveAge(int age) {
        mSharedPrefHelper.saveInt(KEY_REAL_NAME_AGE, age);
    }

    /**
     * A null or empty list is written as null rather than as an empty JSON array, under the same
     * per-user key.
     */
    public void saveBoundAccount(List<WAAccount> accountList) {
        if (accountList != null && !accountList.isEmpty()) {
            TypeToken<List<WAAccount>> map = new TypeToken<List<WAAccount>>() {
            };
            String str = JsonUtil.createGson().toJson(accountList, map.getType());
            String key = KEY_ALL_ACCOUNT_BIND_LIST + "-" + getUserId();
            mSharedPrefHelper.saveString(key, str);
        } else {
            String key = KEY_ALL_ACCOUNT_BIND_LIST + "-" + getUserId();
            mSharedPrefHelper.saveString(key, null);
        }
    }

    public void saveGameAddiction(int gameAddiction) {
        mSharedPrefHelper.saveInt(KEY_GAME_ADDICTION, gameAddiction);
    }

    public void saveIsBindMobile(boolean isBindMobile) {
        mSharedPrefHelper.saveBoolean(KEY_IS_BIND_MOBILE, isBindMobile);
    }

    public void saveLastEmail(String email) {
        mSharedPrefHelper.saveString("wa_sdk_last_email", email);
    }

    /**
     * bean must be non-null. The comma-joined order matches what getLastFlagBean splits back
     * apart.
     */
    public void saveLastFlag(DialingCodeBean bean) {
        String str = bean.getName() + "," + bean.getIso2Code() + "," + bean.getDialCode();
        mSharedPrefHelper.saveString("wa_sdk_last_flag", str);
    }

    public void saveLastLoginPlatform(String platform) {
        mSharedPrefHelper.saveString(KEY_LOGIN_CACHED_TYPE, platform);
    }

    public void saveLastMobile(String mobile) {
        mSharedPrefHelper.saveString("wa_sdk_last_mobile", mobile);
    }

    /**
     * The WA user id and token are always stored. For any platform other than "WINGA", the
     * platform user id, token, nickname (taken from getUserName), picture and email are also
     * stored. For "WINGA" those platform keys keep their previous values, and the refresh-token
     * key is never written here.
     */
    public void saveLoginData(WALoginResult loginData) {
        saveLoginPlatform(loginData.getPlatform());
        saveWALoginData(loginData.getUserId(), loginData.getToken());

        if ("WINGA".equals(loginData.getPlatform())) {
            saveWALoginData(loginData.getUserId(), loginData.getToken());
        } else {
            mSharedPrefHelper.saveString(KEY_LOGIN_PLATFORM_USER_ID, loginData.getPlatformUserId());
            mSharedPrefHelper.saveString(KEY_LOGIN_PLATFORM_TOKEN, loginData.getPlatformToken());
            mSharedPrefHelper.saveString(KEY_LOGIN_PLATFORM_NICK, loginData.getUserName());
            mSharedPrefHelper.saveString(KEY_LOGIN_PLATFORM_PICTURE, loginData.getPicture());
            mSharedPrefHelper.saveString(KEY_LOGIN_PLATFORM_EMAIL, loginData.getEmail());
        }
        saveIsBindMobile(loginData.isBindMobile());
        saveRealNameStatus(loginData.getUserRealNameStatus());
        saveAge(loginData.getAge());
        saveGameAddiction(loginData.getGameAddiction());
    }

    public void saveLoginFlowType(int type) {
        mSharedPrefHelper.saveInt(KEY_LOGIN_FLOW_TYPE, type);
    }

    /**
     * Also updates the cached last-login platform, which reset keeps, unlike KEY_LOGIN_PLATFORM.
     */
    public void saveLoginPlatform(String platform) {
        mSharedPrefHelper.saveString(KEY_LOGIN_PLATFORM, platform);
        saveLastLoginPlatform(platform);
    }

    public void savePlatformLoginUrl(String loginPlatform, String loginUrl) {
        mSharedPrefHelper.saveString("wa_sdk_login_url_" + loginPlatform, loginUrl);
    }

    public void saveRealNameStatus(int status) {
        mSharedPrefHelper.saveInt(KEY_REAL_NAME_STATUS, status);
    }

    /**
     * waAccount is stored as the WA user id that getUserId and the bound-account key read back.
     */
    public void saveWALoginData(String waAccount, String token) {
        mSharedPrefHelper.saveString(KEY_LOGIN_WA_USER_ID, waAccount);
        mSharedPrefHelper.saveString(KEY_LOGIN_WA_TOKEN, token);
    }

    public void saveWAUserName(String name) {
        mSharedPrefHelper.saveString(KEY_LOGIN_WA_USER_NAME, name);
    }
}
