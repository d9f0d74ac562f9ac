/*
 * Holds the configuration values returned by the backend parameter request in one mutable bean
 * that extends WAResult. Each value lives in a private field with a plain getter and setter pair.
 * Apart from setIsTestDevice, which also logs when the value is 1, the setters store what they
 * receive without checks or conversion. Fields with an initializer keep that default until a
 * setter runs, and all other fields start at Java's zero values, so a reader cannot tell an absent
 * value from one sent as 0, false or null. toString joins most fields into one line for logging.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;

/**
 * 请求后台参数返回实体类
 */
public class WAParameterResult extends WAResult {
    /**
     * Fields without an initializer, such as this one, start as null for String, 0 for int and
     * false for boolean; nothing in the class fills them in, so they stay that way until the
     * matching setter is called.
     */
    private String fbSecretKey; // Facebook秘钥
    private String afadChannelId; // AppsFlyer渠道ID
    private String rycadChannelId;// 热云渠道ID
    private String afadAppKey; // AppsFlyer的秘钥
    /**
     * Unlike most switches here, which are held as int codes, this one and enableHotPatch are
     * booleans, so their getters use the is prefix and an unset value reads as false.
     */
    private boolean enableExtend; //延长支付
    private boolean enableHotPatch; // 是否开启热更新
    /**
     * Both durations are plain ints with no unit kept in the class; a stored value is returned
     * unchanged, and an unset one reads as 0.
     */
    private int reorderLimitTime; // 补单时长
    private int paymentReportTime; // 处理子游戏回调的补偿时长
    private int heartBeatTime; // 心跳上报间隔
    /**
     * Initialized to the empty string rather than null, so a caller reading it before any setter
     * runs gets "" and can call String methods on it; a later setter call with null replaces that
     * default.
     */
    private String cpsDownloadUrl = ""; // CPS游戏的链接
    /**
     * Both account switches default to 1, so with no backend value their getters report 1; this
     * differs from enableBindAccount and enableUnbindAccount, which have no initializer and read
     * as 0.
     */
    private int enableNewAccount = 1; //是否启用新账号登录
    private int enableChangeAccount = 1; //是否显示切换账号
    /**
     * Stored as an int, and 1 is the only value the setter reacts to; any other value is kept
     * without a side effect.
     */
    private int isTestDevice = 0;// 是否启用测试模式
    private int uploadPurchaseLog = 0;// googlepay 购买成功 是否上报日志
    private String userAgreementUrl; // 用户协议链接
    private int adVideoCacheExpiredTime; // 视频广告缓存过期时间
    private int adVideoCacheCount; // 广告视频缓存个数
    private String hwGamePublicKey; // 华为公钥
    private String hwPayRsaPublic;//华为支付公钥
    private int enableBindAccount; // 是否显示绑定
    private int enableUnbindAccount; // 是否显示解绑
    private String privacyUrl; //隐私链接
    private String privacyUpdateTime; //隐私更新时间
    private int userCenterStatusV2;//用户中心是否切换
    /**
     * The two service switches and the review switch default to 0, and their entrance ids default
     * to "", so an unset object has every entry switch at 0 and empty ids rather than null ones.
     */
    private int isOpenKefu = 0;//1：新版客服系统；0：老版客服，默认值为0
    private int isOpenKefuV2 = 0;//1：新版客服系统v2；0：关闭则无入口；默认为0
    private String kefuEntranceId = "";//客服入口
    private int isOpenGameReview = 0;//1：游戏评论模块开启；0：关闭则无入口；默认为0
    private String kefuGameReviewEntranceId = "";//游戏评论模块入口
    /**
     * Neither value has an initializer, so both read as 0 until set.
     */
    private int loginRna;
    private int paymentRna;
    /**
     * The explicit 1 matters: without it the int would default to 0, which the comment above maps
     * to showing the login page instead.
     */
    private int autoGuestLogin = 1;//游客登录自动登录，1：是，0：否（默认弹出登录页），默认为1
    /**
     * With no initializer this reads as 0, which matches the documented default of no alert.
     */
    private int guestLoginBindAlert;// 游客登录引导绑定账号弹窗：0：不显示，1：顶部显示，2：弹窗显示 默认为0
    /**
     * Java's zero value for an int already gives the documented default of 0, so no initializer is
     * needed for this case.
     */
    private int isRechargeCenterPay;// 充值中心支付开关：0：充值中心关闭，进入充值中心界面；1：充值中心开启，直接拉起支付界面；如果默认值为空，默认为0
    /**
     * No initializer, so an unset icon reads as null rather than an empty string.
     */
    private String rechargeCenterIcon;// 充值中心icon圖片链接，不返回情况下,充值中心icon进入自动使用默认icon
    /**
     * Defaults to "" so readers get an empty string, not null, when no country was stored.
     */
    private String mobileCountry = "";
    private int isOpenAccountDelete = 0; // YES or NO 影藏显示账号是否删除
    /**
     * This is the only count with a non-zero default: an object never given a value reports 15
     * days.
     */
    private int accountDeleteBufferDays = 15; // 缓冲天数
    private int deletingAccountRemind = 0; // 提醒用户删除账号  1提醒 0不提醒
    private String deleteAccountProtocolURL = ""; // 删除账号链接
    private String openUrl = "";// 自配置的opneUrl

    /**
     * The floating-page group mixes types: the url and game id default to "", the int switches to
     * 0, and floatingPageRefreshAutoOpen is a String, so it reads as null rather than 0 when
     * unset.
     */
    private String platformGameId = ""; // 平台游戏ID
    private String floatingPageUrl = ""; // 悬浮球页面
    private int floatingPageSwitch; // 悬浮球开关
    private int floatingPageControl; // 悬浮球控制，决定是否需要判断是否登录后再显示悬浮球
    private int floatingPageAutoOpen; // 悬浮球是否自动展开
    private String floatingPageRefreshAutoOpen; // 悬浮球刷新时自动弹窗
    private int platformPackageType; // 平台包类型
    private String platformLoginUrl; // 平台登录链接
    private int isOpenEventSend; // 是否上报买点事件
    private String publisher; //发行商
    private String publisherAlias; //发行商别名
    private String consentNoticeId; //是否启动欧盟GDPR地区弹窗，启动后还需要传consentNoticeId作为弹窗标识;不传或者null则不启用欧盟地区弹窗
    /**
     * Kept as one String with no parsing here; whatever text is set is returned as is.
     */
    private String keyLevels;
    private String fbPermission;//fb权限
    private String afTemplateId;// afTemplateId
    private String aiHelpAppIdAndroid; // aiHelp Android版AppId
    private String aiHelpDomain; //aiHelp domain
    private String childPrivacyUrl;
    private String userPolicyUrl;
    private int landscapeGameFloatingDirection; // 横版游戏悬浮按钮方向
    /**
     * Defaults to 1 while isRechargeCenterPay defaults to 0, so an unset object reports the
     * recharge-center switch as 0 yet the pay method as 1.
     */
    private int rechargeCenterPayMethod = 1;// 充值中心支付方式：1.有支付直接支付，0.有支付不支付 默认是1
    /**
     * Without an initializer this reads as 0, which is not one of the modes 1 to 6 listed below,
     * so callers see an unlisted value until a mode is set.
     */
    private int passGuideMode;//闯关引导模式
    //                        1:弹窗引导
    //                        2:工具引导
    //                        3:自定义弹窗引导
    //                        4:不引导
    //                        5:绑定账号
    //                        6:领取VIP卡
    private String passPageGoto;//进入闯关页面时跳转的下一个页面
    /**
     * An unset object reads 0 here, the same as the not-passed state and not -1, so an unsent
     * status cannot be told apart from a real 0.
     */
    private int passStatus; //闯关状态,1已闯关，0未闯关，-1不支持闯关

    /**
     * These getters and setters are plain field access: each getter returns the stored value or
     * reference and each setter overwrites it, so the last call wins and null is kept as given.
     */
    public String getCpsDownloadUrl() {
        return cpsDownloadUrl;
    }

    public void setCpsDownloadUrl(String cpsDownloadUrl) {
        this.cpsDownloadUrl = cpsDownloadUrl;
    }

    /**
     * Returns the stored int as is; an unset interval reads as 0.
     */
    public int getHeartBeatTime() {
        return heartBeatTime;
    }

    public void setHeartBeatTime(int heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }

    public String getFbSecretKey() {
        return fbSecretKey;
    }

    public void setFbSecretKey(String fbSecretKey) {
        this.fbSecretKey = fbSecretKey;
    }

    public String getAfadChannelId() {
        return afadChannelId;
    }

    public void setAfadChannelId(String afadChannelId) {
        this.afadChannelId = afadChannelId;
    }

    public String getRycadChannelId() {
        return rycadChannelId;
    }

    public void setRycadChannelId(String rycadChannelId) {
        this.rycadChannelId = rycadChannelId;
    }

    public String getAfadAppKey() {
        return afadAppKey;
    }

    public void setAfadAppKey(String afadAppKey) {
        this.afadAppKey = afadAppKey;
    }

    /**
     * Reads false until setEnableExtend(true) is called.
     */
    public boolean isEnableExtend() {
        return enableExtend;
    }

    public void setEnableExtend(boolean enableExtend) {
        this.enableExtend = enableExtend;
    }

    public boolean isEnableHotPatch() {
        return enableHotPatch;
    }

    public void setEnableHotPatch(boolean enableHotPatch) {
        this.enableHotPatch = enableHotPatch;
    }

    public int getReorderLimitTime() {
        return reorderLimitTime;
    }

    public void setReorderLimitTime(int reorderLimitTime) {
        this.reorderLimitTime = reorderLimitTime;
    }

    public int getPaymentReportTime() {
        return paymentReportTime;
    }

    public void setPaymentReportTime(int paymentReportTime) {
        this.paymentReportTime = paymentReportTime;
    }

    /**
     * Returns the int code, not a boolean; with no setter call this is 1 because of the field
     * initializer.
     */
    public int getEnableNewAccount() {
        return enableNewAccount;
    }

    public void setEnableNewAccount(int enableNewAccount) {
        this.enableNewAccount = enableNewAccount;
    }

    /**
     * Same as getEnableNewAccount: 1 until a setter stores another value.
     */
    public int getEnableChangeAccount() {
        return enableChangeAccount;
    }

    public void setEnableChangeAccount(int enableChangeAccount) {
        this.enableChangeAccount = enableChangeAccount;
    }

    public int getIsTestDevice() {
        return isTestDevice;
    }

    public void setIsTestDevice(int isTestDevice) {
        this.isTestDevice = isTestDevice;
        // The value is stored before the check, so the getter reports it whatever it is; only
        // exactly 1 writes the line through LogUtil.e, while 0, 2 or negative values are stored
        // silently.
        if (isTestDevice == 1) {
            //后台开启调试模式
            LogUtil.e("WA_INTERFACE_5.3.0", "后台启用调试模式");
        }
        //非调试模式，不处理
    }

    public int getUploadPurchaseLog() {
        return uploadPurchaseLog;
    }

    public void setUploadPurchaseLog(int uploadPurchaseLog) {
        this.uploadPurchaseLog = uploadPurchaseLog;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public int getAdVideoCacheExpiredTime() {
        return adVideoCacheExpiredTime;
    }

    public void setAdVideoCacheExpiredTime(int adVideoCacheExpiredTime) {
        this.adVideoCacheExpiredTime = adVideoCacheExpiredTime;
    }

    public int getAdVideoCacheCount() {
        return adVideoCacheCount;
    }

    public void setAdVideoCacheCount(int adVideoCacheCount) {
        this.adVideoCacheCount = adVideoCacheCount;
    }

    /**
     * Reads 0 when never set, unlike the two account switches that default to 1.
     */
    public int getEnableUnbindAccount() {
        return enableUnbindAccount;
    }

    public void setEnableUnbindAccount(int enableUnbindAccount) {
        this.enableUnbindAccount = enableUnbindAccount;
    }

    /**
     * Reads 0 when never set, since the field has no initializer.
     */
    public int getEnableBindAccount() {
        return enableBindAccount;
    }

    public void setEnableBindAccount(int enableBindAccount) {
        this.enableBindAccount = enableBindAccount;
    }

    public String getHwGamePublicKey() {
        return hwGamePublicKey;
    }

    public void setHwGamePublicKey(String hwGamePublicKey) {
        this.hwGamePublicKey = hwGamePublicKey;
    }

    public String getHwPayRsaPublic() {
        return hwPayRsaPublic;
    }

    public void setHwPayRsaPublic(String hwPayRsaPublic) {
        this.hwPayRsaPublic = hwPayRsaPublic;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyUpdateTime() {
        return privacyUpdateTime;
    }

    public void setPrivacyUpdateTime(String privacyUpdateTime) {
        this.privacyUpdateTime = privacyUpdateTime;
    }

    public int getUserCenterStatusV2() {
        return userCenterStatusV2;
    }

    public void setUserCenterStatusV2(int userCenterStatusV2) {
        this.userCenterStatusV2 = userCenterStatusV2;
    }

    public int getIsOpenKefu() {
        return isOpenKefu;
    }

    public void setIsOpenKefu(int isOpenKefu) {
        this.isOpenKefu = isOpenKefu;
    }

    public int getIsOpenKefuV2() {
        return isOpenKefuV2;
    }

    public void setIsOpenKefuV2(int isOpenKefuV2) {
        this.isOpenKefuV2 = isOpenKefuV2;
    }

    public String getKefuEntranceId() {
        return kefuEntranceId;
    }

    public void setKefuEntranceId(String kefuEntranceId) {
        this.kefuEntranceId = kefuEntranceId;
    }


    public int getIsOpenGameReview() {
        return isOpenGameReview;
    }

    public void setIsOpenGameReview(int isOpenGameReview) {
        this.isOpenGameReview = isOpenGameReview;
    }

    public String getKefuGameReviewEntranceId() {
        return kefuGameReviewEntranceId;
    }

    public void setKefuGameReviewEntranceId(String kefuGameReviewEntranceId) {
        this.kefuGameReviewEntranceId = kefuGameReviewEntranceId;
    }

    public int getAutoGuestLogin() {
        return autoGuestLogin;
    }

    public void setAutoGuestLogin(int autoGuestLogin) {
        this.autoGuestLogin = autoGuestLogin;
    }

    public int getGuestLoginBindAlert() {
        return guestLoginBindAlert;
    }

    public void setGuestLoginBindAlert(int guestLoginBindAlert) {
        this.guestLoginBindAlert = guestLoginBindAlert;
    }

    public int getIsRechargeCenterPay() {
        return isRechargeCenterPay;
    }

    public void setIsRechargeCenterPay(int isRechargeCenterPay) {
        this.isRechargeCenterPay = isRechargeCenterPay;
    }

    public String getRechargeCenterIcon() {
        return rechargeCenterIcon;
    }

    public void setRechargeCenterIcon(String rechargeCenterIcon) {
        this.rechargeCenterIcon = rechargeCenterIcon;
    }

    public int getLoginRna() {
        return loginRna;
    }

    public void setLoginRna(int loginRna) {
        this.loginRna = loginRna;
    }

    public int getPaymentRna() {
        return paymentRna;
    }

    public void setPaymentRna(int paymentRna) {
        this.paymentRna = paymentRna;
    }

    /**
     * Returns "" until a setter runs, because of the field initializer.
     */
    public String getMobileCountry() {
        return mobileCountry;
    }

    public void setMobileCountry(String mobileCountry) {
        this.mobileCountry = mobileCountry;
    }

    public int getIsOpenAccountDelete() {
        return isOpenAccountDelete;
    }

    public void setIsOpenAccountDelete(int isOpenAccountDelete) {
        this.isOpenAccountDelete = isOpenAccountDelete;
    }

    public int getAccountDeleteBufferDays() {
        return accountDeleteBufferDays;
    }

    /**
     * No bounds check: a call with 0 replaces the default 15 with 0, and negatives are kept as
     * well.
     */
    public void setAccountDeleteBufferDays(int accountDeleteBufferDays) {
        this.accountDeleteBufferDays = accountDeleteBufferDays;
    }

    public int getDeletingAccountRemind() {
        return deletingAccountRemind;
    }

    public void setDeletingAccountRemind(int deletingAccountRemind) {
        this.deletingAccountRemind = deletingAccountRemind;
    }

    /**
     * Returns "" until a setter runs, because of the field initializer.
     */
    public String getDeleteAccountProtocolURL() {
        return deleteAccountProtocolURL;
    }

    public void setDeleteAccountProtocolURL(String deleteAccountProtocolURL) {
        this.deleteAccountProtocolURL = deleteAccountProtocolURL;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    /**
     * Returns "" until a setter runs, because of the field initializer.
     */
    public String getPlatformGameId() {
        return platformGameId;
    }

    public void setPlatformGameId(String platformGameId) {
        this.platformGameId = platformGameId;
    }

    public String getFloatingPageUrl() {
        return floatingPageUrl;
    }

    public void setFloatingPageUrl(String floatingPageUrl) {
        this.floatingPageUrl = floatingPageUrl;
    }

    public int getFloatingPageSwitch() {
        return floatingPageSwitch;
    }

    /**
     * Like the other int switches, this setter does not limit the value to 0 or 1; any int is
     * kept.
     */
    public void setFloatingPageSwitch(int floatingPageSwitch) {
        this.floatingPageSwitch = floatingPageSwitch;
    }

    public int getFloatingPageControl() {
        return floatingPageControl;
    }

    public void setFloatingPageControl(int floatingPageControl) {
        this.floatingPageControl = floatingPageControl;
    }

    public int getFloatingPageAutoOpen() {
        return floatingPageAutoOpen;
    }

    public void setFloatingPageAutoOpen(int floatingPageAutoOpen) {
        this.floatingPageAutoOpen = floatingPageAutoOpen;
    }

    /**
     * Returns a String, unlike the int floating-page switches next to it, so callers get null when
     * it was never set.
     */
    public String getFloatingPageRefreshAutoOpen() {
        return floatingPageRefreshAutoOpen;
    }

    public void setFloatingPageRefreshAutoOpen(String floatingPageRefreshAutoOpen) {
        this.floatingPageRefreshAutoOpen = floatingPageRefreshAutoOpen;
    }

    public int getPlatformPackageType() {
        return platformPackageType;
    }

    public void setPlatformPackageType(int platformPackageType) {
        this.platformPackageType = platformPackageType;
    }

    public String getPlatformLoginUrl() {
        return platformLoginUrl;
    }

    public void setPlatformLoginUrl(String platformLoginUrl) {
        this.platformLoginUrl = platformLoginUrl;
    }

    public int getIsOpenEventSend() {
        return isOpenEventSend;
    }

    public void setIsOpenEventSend(int isOpenEventSend) {
        this.isOpenEventSend = isOpenEventSend;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisherAlias() {
        return publisherAlias;
    }

    public void setPublisherAlias(String publisherAlias) {
        this.publisherAlias = publisherAlias;
    }

    public String getConsentNoticeId() {
        return consentNoticeId;
    }

    /**
     * Stores the id as given, including null or "".
     */
    public void setConsentNoticeId(String consentNoticeId) {
        this.consentNoticeId = consentNoticeId;
    }

    public String getKeyLevels() {
        return keyLevels;
    }

    public void setKeyLevels(String keyLevels) {
        this.keyLevels = keyLevels;
    }

    public String getFbPermission() {
        return fbPermission;
    }

    public void setFbPermission(String fbPermission) {
        this.fbPermission = fbPermission;
    }

    public String getAfTemplateId() {
        return afTemplateId;
    }

    public void setAfTemplateId(String afTemplateId) {
        this.afTemplateId = afTemplateId;
    }

    public String getAiHelpAppIdAndroid() {
        return aiHelpAppIdAndroid;
    }

    public void setAiHelpAppIdAndroid(String aiHelpAppIdAndroid) {
        this.aiHelpAppIdAndroid = aiHelpAppIdAndroid;
    }

    public String getAiHelpDomain() {
        return aiHelpDomain;
    }

    public void setAiHelpDomain(String aiHelpDomain) {
        this.aiHelpDomain = aiHelpDomain;
    }

    public String getChildPrivacyUrl() {
        return childPrivacyUrl;
    }

    public void setChildPrivacyUrl(String childPrivacyUrl) {
        this.childPrivacyUrl = childPrivacyUrl;
    }

    public String getUserPolicyUrl() {
        return userPolicyUrl;
    }

    public void setUserPolicyUrl(String userPolicyUrl) {
        this.userPolicyUrl = userPolicyUrl;
    }

    public int getLandscapeGameFloatingDirection() {
        return landscapeGameFloatingDirection;
    }

    public void setLandscapeGameFloatingDirection(int landscapeGameFloatingDirection) {
        this.landscapeGameFloatingDirection = landscapeGameFloatingDirection;
    }

    public int getRechargeCenterPayMethod() {
        return rechargeCenterPayMethod;
    }

    public void setRechargeCenterPayMethod(int rechargeCenterPayMethod) {
        this.rechargeCenterPayMethod = rechargeCenterPayMethod;
    }
    public int getPassGuideMode() {
        return passGuideMode;
    }

    /**
     * Any int is accepted, including values outside the listed modes 1 to 6; for example
     * setPassGuideMode(7) stores 7.
     */
    public void setPassGuideMode(int passGuideMode) {
        this.passGuideMode = passGuideMode;
    }

 public String getPassPageGoto() {
        return passPageGoto;
    }

    /**
     * Stores the target as given; there is no default, so it stays null until set.
     */
    public void setPassPageGoto(String passPageGoto) {
        this.passPageGoto = passPageGoto;
    }

    public int getPassStatus() {
        return passStatus;
    }

    /**
     * Accepts any int; the three states 1, 0 and -1 described on the field are not enforced here.
     */
    public void setPassStatus(int passStatus) {
        this.passStatus = passStatus;
    }

    @Override
    public String toString() {
        // Builds one string by concatenation in declaration order, using only this class's fields
        // and nothing from WAResult. Null fields print as the word null. Fields written with
        // quotes are wrapped in single quotes and the rest are printed bare, so an unset
        // kefuEntranceId shows as kefuEntranceId= with nothing after it.
        return "WAParameterResult{" +
                "fbSecretKey='" + fbSecretKey + '\'' +
                ", afadChannelId='" + afadChannelId + '\'' +
                ", rycadChannelId='" + rycadChannelId + '\'' +
                ", afadAppKey='" + afadAppKey + '\'' +
                ", enableExtend=" + enableExtend +
                ", enableHotPatch=" + enableHotPatch +
                ", reorderLimitTime=" + reorderLimitTime +
                ", paymentReportTime=" + paymentReportTime +
                ", heartBeatTime=" + heartBeatTime +
                ", cpsDownloadUrl='" + cpsDownloadUrl + '\'' +
                ", enableNewAccount=" + enableNewAccount +
                ", enableChangeAccount=" + enableChangeAccount +
                ", isTestDevice=" + isTestDevice +
                ", uploadPurchaseLog=" + uploadPurchaseLog +
                ", userAgreementUrl='" + userAgreementUrl + '\'' +
                ", adVideoCacheExpiredTime=" + adVideoCacheExpiredTime +
                ", adVideoCacheCount=" + adVideoCacheCount +
                ", hwGamePublicKey='" + hwGamePublicKey + '\'' +
                ", hwPayRsaPublic='" + hwPayRsaPublic + '\'' +
                ", enableBindAccount=" + enableBindAccount +
                ", enableUnbindAccount=" + enableUnbindAccount +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", privacyUpdateTime='" + privacyUpdateTime + '\'' +
                ", userCenterStatusV2=" + userCenterStatusV2 +
                ", isOpenKefu=" + isOpenKefu +
                ", isOpenKefuV2=" + isOpenKefuV2 +
                ", kefuEntranceId=" + kefuEntranceId +
                ", isOpenGameReview=" + isOpenGameReview +
                ", kefuGameReviewEntranceId=" + kefuGameReviewEntranceId +
                ", loginRna=" + loginRna +
                ", paymentRna=" + paymentRna +
                ", autoGuestLogin=" + autoGuestLogin +
                ", guestLoginBindAlert=" + guestLoginBindAlert +
                ", isRechargeCenterPay=" + isRechargeCenterPay +
                ", rechargeCenterIcon='" + rechargeCenterIcon + '\'' +
                ", mobileCountry=" + mobileCountry +
                ", isOpenAccountDelete=" + isOpenAccountDelete +
                ", accountDeleteBufferDays=" + accountDeleteBufferDays +
                ", deletingAccountRemind=" + deletingAccountRemind +
                ", deleteAccountProtocolURL=" + deleteAccountProtocolURL +
                ", openUrl=" + openUrl +
                ", platformGameId=" + platformGameId +
                ", floatingPageUrl=" + floatingPageUrl +
                ", floatingPageSwitch=" + floatingPageSwitch +
                ", floatingPageControl=" + floatingPageControl +
                ", floatingPageAutoOpen=" + floatingPageAutoOpen +
                ", floatingPageRefreshAutoOpen=" + floatingPageRefreshAutoOpen +
                ", platformPackageType=" + platformPackageType +
                ", platformLoginUrl=" + platformLoginUrl +
                ", isOpenEventSend=" + isOpenEventSend +
                ", publisher=" + publisher +
                ", publisherAlias=" + publisherAlias +
                ", consentNoticeId=" + consentNoticeId +
                ", keyLevels=" + keyLevels +
                ", fbPermissions=" + fbPermission +
                ", afTemplateId=" + afTemplateId +
                ", aiHelpAppIdAndroid=" + aiHelpAppIdAndroid +
                ", aiHelpDomain=" + aiHelpDomain +
                ", landscapeGameFloatingDirection=" + landscapeGameFloatingDirection +
                ", rechargeCenterPayMethod=" + rechargeCenterPayMethod +
                 ", passGuideMode=" + passGuideMode +
                ", passPageGoto=" + passPageGoto +
                '}';
    }
}
