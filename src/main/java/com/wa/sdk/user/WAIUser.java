/*
 * Defines the account-operation contract of the SDK user layer. A subclass must implement
 * initialize, login, onActivityResult and the no-argument logout. Every other method has a default
 * that does nothing or returns a fixed value. Results arrive only through the callback passed in.
 * The defaults never invoke that callback, so a caller waiting on a method that was not overridden
 * gets no answer. Feature checks such as isOpenUserCenter or canOpenAccountSwitch return false by
 * default, so a caller that checks them first skips features that have no implementation.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountCallbackV2;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAPassPlatformInfo;
import com.wa.sdk.user.model.WAPlatformAccountInfo;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;

import java.util.List;
import java.util.Map;

/**
 * The class is abstract, so only subclasses are created; overriding the non-abstract defaults is
 * optional.
 */
public abstract class WAIUser {

    /**
     * Has no default body, so every subclass must supply its own setup.
     */
    public abstract void initialize(Context context);

    /**
     * The default returns null rather than the loginResultList it was given, so callers must
     * handle null.
     */
    public List<WAUser> queryWAUserIdAndWaite(String waUserId, List<WAUser> loginResultList) {
        return null;
    }

    /**
     * The default returns null, so callers must null-check it before use.
     */
    public WAUserObservable getUserObserver() {
        return null;
    }

    /**
     * The default does nothing with the observer, so nothing is stored for later notification.
     */
    public void registerUserObserver(WAUserObserver userObserver) {
    }

    public void unregisterUserObserver(WAUserObserver userObserver) {
    }

    /**
     * Abstract; the result is delivered only through callback, with isAutoLogin and timeZone
     * passed on to the implementation.
     */
    public abstract void login(final Activity activity, boolean isAutoLogin, WACallback<WALoginResult> callback, String timeZone);

    public void loginUI(Activity activity, boolean isAutoLogin, WACallback<WALoginResult> callback) {

    }

    /**
     * None of the three loginWA overloads delegates to another, so a subclass must override each
     * form it supports, for example the seqId form on its own.
     */
    public void loginWA(String accountId, String authToken, String platform, WACallback<WALoginResult> callback, String timeZone) {
    }

    public void loginWA(String accountId, String authToken, String platform, WACallback<WALoginResult> callback, String timeZone,
                        String seqId) {
    }

    public void loginWA(String accountId, String authToken, String platform, String shortName, String waUserId,
                        WACallback<WALoginResult> callback, String timeZone) {

    }

    /**
     * Abstract; each implementation sets what the returned boolean means for the given request and
     * result codes.
     */
    public abstract boolean onActivityResult(int activityReq, int resultCode, Intent data);

    /**
     * 登出
     */
    public abstract void logout();

    /**
     * 获取Pass的账号信息
     */
    public void getPassInfo(WACallback<WAPassPlatformInfo> callback) {
    }

    /**
     * 获取账号信息
     *
     * @return
     */
    public WAPlatformAccountInfo getPlatformAccountInfo() {
        // Returns null by default, so account info may be absent.
        return null;
    }

    /**
     * 获取当前账号信息
     */
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
    }

    /**
     * The empty default ignores the Context and Intent.
     */
    public void entryLoginInit(Context context, Intent intent) {

    }

    /**
     * 登出
     *
     * @param activity
     */
    public void logout(Activity activity) {
    }

    /**
     * 打开UserCenter
     */
    public void openAccountCenter(Activity activity, WAAccountCallback callback) {
    }

    /**
     * 是否开通用户中心，默认返回false
     *
     * @return
     */
    public boolean isOpenUserCenter() {
        // Returns false by default, so a caller that checks this first leaves the user center
        // closed.
        return false;
    }

    /**
     * 打开实名认证
     */
    public void openRealNameAuthManager(Activity activity, WACallback<WACertificationInfo> callback) {
    }

    /**
     * 是否可打开实名认证，默认返回false
     *
     * @return
     */
    public boolean canOpenRealNameAuth(Activity context) {
        // Returns false by default whatever Activity is passed.
        return false;
    }

    /**
     * 打开账号中心
     *
     * @param activity
     * @param callback
     */
    public void openAccountManager(Activity activity, WAAccountCallback callback) {

    }

    /**
     * @return 是否可打开账号中心
     */
    public boolean canOpenAccountManager() {
        // Returns false by default.
        return false;
    }

    /**
     * 账号管理 （国内版）
     */
    public void openCNAccountManager(Activity activity, WAAccountCallback callback) {

    }

    /**
     * The default ignores all three callbacks, so none of them fires.
     */
    public void showCustomerCenter(Activity activity, WAAccountCallbackV2 accountCallback, WACallback<WAResult> callback, WACallback<WAShortUrlResult> getShortUrlCallback) {
    }

    /**
     * 查询用户认证状态（国内版）
     */
    public void queryUserCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback) {

    }

    /**
     * 查询登录用户是否认证（国内版）
     */
    public void queryLoginUserAuthenticateState(Activity activity, WACallback<Integer> callback) {

    }

    /**
     * 绑定平台账号
     *
     * @param context
     * @param platform 渠道名称
     */
    public void bindingAccount(Activity context, String platform, String waUserId, WABindCallback callback) {

    }

    /**
     * 解绑账号
     *
     * @param platform   渠道名称，如facebook,wechat,Twitter,guest
     * @param callback
     */
    public void unBindAccount(String platform, String waUserId, WACallback<WAResult> callback) {
    }

    /**
     * 查询用户绑定账号
     */
    public void queryBoundAccount(boolean isQuery, WACallback<WAAccountResult> callback) {

    }

    /**
     * 用户是否绑定帐号，默认返回true
     *
     * @return
     */
    public boolean isBoundPlatformAccount() {
        // Unlike the other checks this defaults to true, so without an override the user is
        // reported as bound.
        return true;
    }

    /**
     * The callback is not stored, so no session-invalid notice is delivered by default.
     */
    public void setSessionInvalidListener(WACallback<WAResult> callback) {
    }

    /**
     * The empty default clears nothing.
     */
    public void clearLoginCache() {
        }


    /**
     * 是否开通自助删号功能
     *
     * @return
     */
    public boolean isOpenDeleteAccount() {
        // Returns false by default, so the delete-account requests below are reported as
        // unavailable.
        return false;
    }

    /**
     * 用户申请删号
     */
    public void requestDeleteAccount(WACallback<WADeleteResult> callback) {

    }

    /**
     * 用户申请删号（界面）
     */
    public void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
    }

    /**
     * 撤销删号申请
     */
    public void cancelRequestDeleteAccount(String accountId, WACallback<WAResult> callback) {

    }

    /**
     * 是否开通游戏评价，默认返回false
     */
    public boolean isOpenGameReview() {
        // Returns false by default.
        return false;
    }

    /**
     * 打开游戏评价
     */
    public void openGameReview(Activity activity, WAGameReviewCallback getGameReviewCallback) {

    }

    /**
     * 实名认证
     *
     * @param identity
     * @param name
     * @param callback
     */
    public void identityCheck(String identity, String name, WACallback<WAResult> callback) {

    }

    /**
     * 是否可以实名
     */
    public boolean canCheckIdentity() {
        // Returns false by default, so identityCheck is reported as unavailable.
        return false;
    }

    /**
     * 角色信息提交接口
     *
     * @param param
     */
    public void submitRoleData(Activity activity, Map<String, Object> param) {

    }

    /**
     * 打开隐私协议窗口
     */
    public void openPrivacyAgreementWindow(Activity activity, WACallback<Boolean> callback) {

    }

    /**
     * The defaults of switchAccount and the account-switch methods below never call their
     * WALoginResult callbacks.
     */
    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {

    }

    public void setSuspendWindowChangeAccountListener(Activity activity, WACallback<WALoginResult> setSuspendWindowChangeAccountListener) {

    }

    /**
     * 显示跳过登录页引导框
     */
    public void showPassUserGuide(Activity activity, WACallback<Void> callback) {

    }

    public void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> callback) {

    }

    /**
     * The empty default creates no account and never calls back.
     */
    public void createNewAccount(WACallback<WALoginResult> callback) {
    }

    /**
     * Returns false by default, so openAccountSwitchManager is reported as unavailable.
     */
    public boolean canOpenAccountSwitch() {
        return false;
    }

    /**
     * 获取用户中心提示数据接口
     */
    public void getUserCenterNoticeData(Activity activity, WACallback<WAShortUrlResult> callback) {

    }

    /**
     * Like getUserCenterNoticeData, the default never invokes the callback.
     */
    public void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> callback) {

    }

    /**
     * The empty default leaves any floating button as it is.
     */
    public void hideFloatingButton() {

    }

}
