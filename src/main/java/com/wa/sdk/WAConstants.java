/*
 * Groups the SDK's shared constants, from module, publisher and channel codes through payment
 * methods, currencies and real-name states to ad and payment-channel status. The private
 * constructor blocks instances, so callers read the static fields directly. Values are unique only
 * within a group: MODULE_AD and CHANNEL_AD both hold AD, and MODULE_CSC and CHANNEL_CSC both hold
 * CSC, so a bare string cannot tell a module from a channel.
 */
package com.wa.sdk;

public class WAConstants {
    // Module Name
    public static final String MODULE_CORE = "CORE";
    /**
     * Module codes are short tags that often differ from the constant name, e.g. MODULE_USER is
     * USR and MODULE_COMMON is CMN, so compare against the constants rather than retyped text.
     */
    public static final String MODULE_USER = "USR";
    public static final String MODULE_SOCIAL = "SOC";
    public static final String MODULE_PAY = "PAY";
    public static final String MODULE_TRACK = "TRA";
    public static final String MODULE_LOGIN_TRACK = "LOGINCSC";
    public static final String MODULE_AD = "AD";
    public static final String MODULE_PUSH = "PUSH";
    public static final String MODULE_CSC = "CSC";
    public static final String MODULE_COMMON = "CMN";

    public static final String MODULE_CMP = "CMP";
    public static final String MODULE_CMP_VENDOR = "CMP_VENDOR";

    public static final String MODULE_APP_WALL = "APW";
    public static final String MODULE_HUP = "HUP";

    public static final String PUBLISHER_F5 = "F5";
    public static final String PUBLISHER_GHW = "GHW";
    public static final String PUBLISHER_NTPG_E = "NTPG_E";
    public static final String PUBLISHER_NTPG = "NTPG";
    public static final String PUBLISHER_PCHK = "PCHK";

    /**
     * The aliases are lower-case, and the GHW alias is ghg rather than ghw, so an alias cannot be
     * made by lower-casing its publisher id.
     */
    public static final String PUBLISHER_ALIAS_F5 = "f5";
    public static final String PUBLISHER_ALIAS_GHW = "ghg";

    //Channel Name
    public static final String CHANNEL_WA = "WINGA";
    /**
     * Channel names are upper-case, and the APW and HUP channels carry a WA prefix (WAAPW, WAHUP)
     * that their module codes lack.
     */
    public static final String CHANNEL_HUAWEI = "HUAWEI";
    public static final String CHANNEL_HUAWEI_HMS = "HUAWEI_HMS";
    public static final String CHANNEL_QQ = "QQ";
    public static final String CHANNEL_WECHAT = "WECHAT";
    public static final String CHANNEL_FACEBOOK = "FACEBOOK";
    public static final String CHANNEL_TWITTER = "TWITTER";
    public static final String CHANNEL_INSTAGRAM = "INSTAGRAM";
    public static final String CHANNEL_VK = "VK";
    public static final String CHANNEL_UC = "UC";
    public static final String CHANNEL_OPPO = "OPPO";
    public static final String CHANNEL_LEIDIAN = "LEIDIAN";
    public static final String CHANNEL_MEIZU = "MEIZU";
    public static final String CHANNEL_GOOGLE = "GOOGLE";
    public static final String CHANNEL_APPLE = "APPLE";
    public static final String CHANNEL_FIREBASE = "FIREBASE";
    public static final String CHANNEL_BAIDU = "BAIDU";
    public static final String CHANNEL_ADMOB = "ADMOB";
    public static final String CHANNEL_XIAOMI = "XIAOMI";
    public static final String CHANNEL_APW = "WAAPW";
    public static final String CHANNEL_APTOIDE = "APTOIDE";
    public static final String CHANNEL_CHARTBOOST = "CHARTBOOST";
    public static final String CHANNEL_HUP = "WAHUP";
    public static final String CHANNEL_YSDK = "YSDK";
    public static final String CHANNEL_YSDK_WX = "YSDK_WX";
    public static final String CHANNEL_YSDK_QQ = "YSDK_QQ";
    public static final String CHANNEL_H5_PLATFORM = "H5_PLATFORM";
    public static final String CHANNEL_QOOAPP = "QOOAPP";
    public static final String CHANNEL_APPSELF = "APPSELF";
    public static final String CHANNEL_GUEST = "GUEST";
    public static final String CHANNEL_APPSFLYER = "APPSFLYER";
    public static final String CHANNEL_VIVO = "VIVO";
    public static final String CHANNEL_AD = "AD";
    public static final String CHANNEL_QIHU360 = "QIHU360";
    public static final String CHANNEL_CSC = "CSC";
    public static final String CHANNEL_AGHANIM = "AGHANIM";
    /**
     * These two values end in _INTEGRATION, although the constant names do not.
     */
    public static final String CHANNEL_R2 = "R2_INTEGRATION";
    public static final String CHANNEL_GHG = "GHG_INTEGRATION";
    public static final String CHANNEL_GHGP = "GHGP";
    public static final String CHANNEL_GHGL = "GHGL";

    public static final String CHANNEL_NOWGG = "NOWGG";

    public static final String CHANNEL_CONFIG_MARK = "com.wa.sdk.CHANNEL_CONFIG_MARK";

    public static final int WA_SDK_TYPE_FR = 0;

    public static final int WA_SDK_TYPE_CN = 1;

    public static final String SP_KEY_WA_SDK_TYPE = "wa_sdk_type";




    public static final String COM_WA_SDK_INTERFACE_ENABLE_AND = "com.wa.sdk.interface.ENABLE_AND";

    public static final String COM_WA_SDK_INTERFACE_ENABLE_IM = "com.wa.sdk.interface.ENABLE_IM";

    //GHG_INTEGRATION  R2_INTEGRATION 对应渠道名
    public static final String OFFICIAL_CHANNEL_GHG = "Site";
    public static final String OFFICIAL_CHANNEL_R2 = "Rtwogames";


    /**
     * The regular payment methods count up from 1 to 3, while the two entries below sit at 99 and
     * 98, far from that range.
     */
    public static final int PAY_METHOD_NATIVE = 1;
    public static final int PAY_METHOD_GHGP = 2;

    public static final int PAY_METHOD_WS_PAYMENT_CENTER = 3;

    //测试用
    public static final int PAY_METHOD_SANDBOX = 99;
    public static final int PAY_METHOD_AGHANIM = 98;


    /**
     * Three-letter ISO 4217 currency codes. The TWD entry's constant is named TWD alone, without
     * the CURRENCY_ prefix, so look for it under that name.
     */
    public static final String CURRENCY_BRL = "BRL";
    public static final String CURRENCY_CAD = "CAD";
    public static final String CURRENCY_CNY = "CNY";
    public static final String CURRENCY_EUR = "EUR";
    public static final String CURRENCY_GBP = "GBP";
    public static final String CURRENCY_HKD = "HKD";
    public static final String CURRENCY_JPY = "JPY";
    public static final String CURRENCY_KPW = "KPW";
    public static final String CURRENCY_KRW = "KRW";
    public static final String TWD = "TWD";
    public static final String CURRENCY_USD = "USD";
    public static final String CURRENCY_VND = "VND";

    private WAConstants() {
    }

    public static final String FB_PERMISSION_PUBLIC_PROFILE = "public_profile";
    public static final String FB_PERMISSION_USER_FRIENDS = "user_friends";
    @Deprecated
    public static final String FB_PERMISSION_PUBLISH_ACTIONS = "publish_actions";

    /**
     * TAG joins two compile-time constants, so it is itself a compile-time constant. With BUILD at
     * 5.3.0 it reads WA_INTERFACE_5.3.0, and classes compiled against it embed that text until
     * they are rebuilt.
     */
    public static final String TAG = "WA_INTERFACE_" + WASdkInterfaceVersion.BUILD;

    /**
     * Unknown gender is 2, not the -1 used for the unknown real-name values below, so each group's
     * unknown value must be checked on its own.
     */
    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_UNKNOWN = 2;

    public static final String REQUEST_INVITE = "INVITE";
    public static final String REQUEST_REQUEST = "REQUEST";
    public static final String REQUEST_GIFT_ASK = "GIFT_ASK";
    public static final String REQUEST_GIFT_SEND = "GIFT_SEND";

    /**
     * Login real-name auth has three modes (off, force and tip), while payment real-name auth
     * below has only off and on; 0 means off in both.
     */
    public static final int LOGIN_REAL_NAME_AUTH_OFF = 0;
    public static final int LOGIN_REAL_NAME_AUTH_ON_FORCE = 1;
    public static final int LOGIN_REAL_NAME_AUTH_ON_TIP = 2;

    public static final int PAYMENT_REAL_NAME_AUTH_OFF = 0;
    public static final int PAYMENT_REAL_NAME_AUTH_ON = 1;

    /**
     * REAL_NAME_AGE_ADULT is an age threshold of 18 and REAL_NAME_AGE_UNKNOWN is a sentinel of -1,
     * so a check of age < 18 that does not first exclude -1 treats an unknown age as under 18.
     */
    public static final int REAL_NAME_AGE_ADULT = 18;
    public static final int REAL_NAME_AGE_UNKNOWN = -1;

    public static final int LOGIN_FLOW_TYPE_DEFAULT = 1;
    public static final int LOGIN_FLOW_TYPE_REBIND = 2;

    /**
     * Status 0 means yes and 1 means no, the reverse of a 0/1 flag. -1 is unknown, 2 is deprecated
     * and 3 is YES_IDENTIFYING.
     */
    public static final int REAL_NAME_STATUS_YES = 0;
    public static final int REAL_NAME_STATUS_NO = 1;
    @Deprecated
    public static final int REAL_NAME_STATUS_YES_MINOR = 2;
    public static final int REAL_NAME_STATUS_YES_IDENTIFYING = 3;
    public static final int REAL_NAME_STATUS_UNKNOWN = -1;

    public static final int REAL_NAME_TYPE_NONE = 0;

    public static final int GAME_ADDICTION_OPEN = 1;
    public static final int GAME_ADDICTION_UNKNOWN = -1;

    /**
     * Close-ad timing values follow playback order: 0 before, 1 during and 2 after.
     */
    public static final int CLOSE_AD_BEFORE_PLAY_VIDEO = 0;
    public static final int CLOSE_AD_IN_PLAYING_VIDEO = 1;
    public static final int CLOSE_AD_AFTER_PLAY_VIDEO = 2;


    public static final String ACTION_NOTIFICATION_OPENED = "com.wa.sdk.push.intent.NOTIFICATION_OPENED";


    /**
     * Payment channel status is 1 for open and -1 for closed; no value is defined for 0.
     */
    public static final int PAY_CHANNEL_STATUS_OPEN = 1;
    public static final int PAY_CHANNEL_STATUS_CLOSED = -1;
}
