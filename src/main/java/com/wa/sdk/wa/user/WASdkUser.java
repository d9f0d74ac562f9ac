/*
 * Implements the user-module interface by forwarding most calls to a helper singleton, dialog or
 * activity; the class holds no fields. Login routing, logout, observers and session queries go
 * through WASdkLogin. Account creation, binding and lookup go through AccountManager. Deletion,
 * switching, real-name, pass, user-center and customer-center features each go to their own
 * manager. Game review and the privacy agreement are handled inline: each registers a result
 * handler under its request code with WACallbackManager, then starts its activity with that code,
 * so the activity result reaches the caller's callback.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAIUser;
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
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.PaymentCenter;
import com.wa.sdk.wa.PassInfoManager;
import com.wa.sdk.wa.UserCenterLauncher;
import com.wa.sdk.wa.AccountDeletionManager;
import com.wa.sdk.wa.AccountManagerChecker;
import com.wa.sdk.wa.common.utils.GameReviewLimitHelper;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.CustomerCenterDialog;
import com.wa.sdk.wa.RealNameHelper;
import com.wa.sdk.wa.AccountChangeManager;
import com.wa.sdk.wa.AccountSwitchManager;
import com.wa.sdk.wa.LoginEntryDialog;
import com.wa.sdk.wa.user.cn.CNAgreementDialogActivity;
import com.wa.sdk.wa.user.floating.FloatingWebManager;
import com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final public class WASdkUser extends WAIUser {

    /**
     * Does nothing, so calling it does not initialize WASdkLogin.
     */
    @Override
    public void initialize(Context context) {
        // Nothing
    }

    /**
     * Does nothing and never invokes the callback.
     */
    @Override
    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {
        // Nothing
    }

    @Override
    public void login(Activity activity, boolean isSwitchAccount, WACallback<WALoginResult> callback, String extInfo) {
        // extInfo is read as JSON with platform and realExtInfo keys. Example: platform APPSELF or
        // GUEST logs in directly through WASdkLogin, while FACEBOOK, or JSON with no platform key
        // (which gives ""), opens the login entry dialog. When extInfo is not JSON, platform stays
        // GUEST and the whole string becomes the real extra.
        String platform = "GUEST";
        String realExtInfo;
        try {
            JSONObject jsonObject = new JSONObject(extInfo);
            platform = jsonObject.optString("platform");
            realExtInfo = jsonObject.optString("realExtInfo");
        } catch (JSONException e) {
            LogUtil.w(SdkConstants.logTag, "WA Module Login parse extra JSON Error:" + e.getMessage());
            realExtInfo = extInfo;
        }
        LogUtil.d(SdkConstants.logTag, "login Platform:" + platform + " , RealExtra:" + realExtInfo + " , extra:" + extInfo);
        if ("GUEST".equals(platform) || "APPSELF".equals(platform)) {
            WASdkLogin.getInstance().login(activity, platform, callback, realExtInfo);
        } else {
            LoginEntryDialog.openLoginWithExtra(activity, realExtInfo, callback);
        }
    }

    @Override
    public void loginUI(Activity activity, boolean isSwitchAccount, WACallback<WALoginResult> callback) {
        // Always opens the entry dialog with an empty extra and passes the switch flag through.
        LoginEntryDialog.openLogin(activity, isSwitchAccount, "", callback);
    }

    @Override
    public void loginWA(String appId, String appKey, String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String extInfo) {
        // Goes to the six-argument WASdkLogin.loginWA with an empty realExtInfo.
        WASdkLogin.getInstance().loginWA(platform, puserId, accessToken, callback, extInfo, "");
    }

    @Override
    public void loginWA(String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String extInfo) {
        WASdkLogin.getInstance().loginWA(platform, puserId, accessToken, callback, extInfo);
    }

    @Override
    public void loginWA(String platform, String puserId, String accessToken, WACallback<WALoginResult> callback, String extInfo, String realExtInfo) {
        WASdkLogin.getInstance().loginWA(platform, puserId, accessToken, callback, extInfo, realExtInfo);
    }

    @Override
    public void logout(Activity activity) {
        // 退出时无需显示任何ui
        logout();
    }

    @Override
    public void logout() {
        // Logs out first, then clearLoginCache resets the remembered last login platform through
        // WASdkLogin.
        WASdkLogin.getInstance().logout();
        clearLoginCache();
    }

    @Override
    public void clearLoginCache() {
        WASdkLogin.getInstance().clearLoginCache();
    }

    @Override
    public void createNewAccount(WACallback<WALoginResult> callback) {
        // Account creation, binding, unbinding and bound-account queries pass their arguments
        // unchanged to the AccountManager singleton.
        AccountManager.getInstance().createAccount(callback);
    }

    @Override
    public boolean isBoundPlatformAccount() {
        return AccountManager.getInstance().isBindRequired();
    }

    @Override
    public void bindingAccount(Activity activity, String platformCode, String rawAccount,WABindCallback callback) {
        AccountManager.getInstance().bindAccount(activity, platformCode,rawAccount, callback);
    }

    @Override
    public void unBindAccount(String platformCode, String platformUId,WACallback<WAResult> callback) {
        AccountManager.getInstance().unbindAccount(platformCode,platformUId,callback);
    }

    @Override
    public void queryBoundAccount(boolean fromServer,WACallback<WAAccountResult> callback) {
        AccountManager.getInstance().queryBoundAccounts( fromServer,  callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false; this module's activities report back through the WACallbackManager
        // handlers registered in openGameReview and openPrivacyAgreementWindow.
        return false;
    }

    @Override
    public void queryUserCertificationInfo(Activity activity, final WACallback<WACertificationInfo> callback) {
        WASdkLogin.getInstance().queryUserCertificationInfo(activity, callback);
    }

    @Override
    public void registerUserObserver(WAUserObserver observer) {
        WASdkLogin.getInstance().registerUserObserver(observer);
    }

    @Override
    public void unregisterUserObserver(WAUserObserver observer) {
        WASdkLogin.getInstance().unregisterUserObserver(observer);
    }

    @Override
    public WAUserObservable getUserObserver() {
        return WASdkLogin.getInstance().getUserObservable();
    }

    @Override
    public boolean isOpenGameReview() {
        int isOpenGameReview = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenGameReview();
        // Online parameter values 1 and 3 turn review on; any other value, such as 0 or 2, turns
        // it off.
        return  isOpenGameReview == 1 || isOpenGameReview == 3;
    }

    @Override
    public void openGameReview(Activity activity, WAGameReviewCallback callback) {
        // Both checks run before anything is registered or opened: feature off first, then the
        // local times limit, each reported as error 400 with no UI.
        if (!isOpenGameReview()) {
            if (callback != null) {
                callback.onError(400, "Game Review function is close");
            }
            return;
        }
        if (GameReviewLimitHelper.isLimit()) {
            if (callback != null) {
                callback.onError(400, "Game Review times limit reached.");
            }
            return;
        }
        Intent intent = new Intent(activity, GameReviewDialogActivity.class);
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.GameReview.toRequestCode();
        // Registered before the activity starts, under the same game-review request code that
        // startActivityForResult uses below. Codes outside 0 to 2 invoke nothing. Code 0 equals
        // Activity.RESULT_CANCELED, so an activity that finishes without setting a result reports
        // onReject.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            // 0: reject, 1: open AI Help, 2: review complete
            switch (resultCode) {
                case 0:
                    if (callback != null) {
                        callback.onReject();
                    }
                    break;
                case 1:
                    if (callback != null) {
                        callback.onOpenAiHelp();
                    }
                    break;
                case 2:
                    if (callback != null) {
                        callback.onReviewComplete();
                    }
                    break;
            }
            return false;
        });
        activity.startActivityForResult(intent, requestCode);
        // Counted once the activity is launched, whatever the user then chooses.
        GameReviewLimitHelper.addTimes();
    }

    @Override
    public boolean canOpenAccountManager() {
        return new AccountManagerChecker().canOpen();
    }

    @Override
    public void openAccountManager(Activity activity,WAAccountCallback callback) {
        AccountManager.getInstance().openAccountPage(activity,callback);
    }

    @Override
    public boolean isOpenDeleteAccount() {
        // Deletion status, requests, identity checks and revocation go to AccountDeletionManager;
        // canCheckIdentity returns its logDeletionStatus result.
        return AccountDeletionManager.getInstance().isAccountDeletionOpen();
    }

    @Override
    public boolean canCheckIdentity() {
        return AccountDeletionManager.getInstance().logDeletionStatus();
    }

    @Override
    public void requestDeleteAccount(WACallback<WADeleteResult> callback) {
        AccountDeletionManager.getInstance().applyDeletion(callback);
    }

    @Override
    public void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().startAccountDeletion(activity, callback);
    }

    @Override
    public void identityCheck(String name, String identityNo,WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().checkIdentity(name, identityNo, callback);
    }

    @Override
    public void cancelRequestDeleteAccount(String deleteToken,WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().revokeDeletion(deleteToken, callback);
    }

    @Override
    public WAPlatformAccountInfo getPlatformAccountInfo() {
        // Facebook、Google
        String platform = WASdkLogin.getInstance().getLoginSession().getLoginPlatform();
        // Only FACEBOOK and GOOGLE sessions return account info; any other platform logs a warning
        // and returns null.
        if (!"FACEBOOK".equals(platform)
                && !"GOOGLE".equals(platform)) {
            LogUtil.w(SdkConstants.logTag, "login platform (" + platform + ") is not google or facebook, platform account info return null.");
            return null;
        }
        return WASdkLogin.getInstance().getPlatformAccountInfo();
    }

    @Override
    public void openCNAccountManager(Activity activity,WAAccountCallback callback) {
        AccountManager.getInstance().openCnAccountPage(activity,callback);
    }

    @Override
    public boolean canOpenAccountSwitch() {
        // Switching, real-name checks and the account center each go to a separate helper and pass
        // the activity and callback through.
        return AccountSwitchManager.getInstance().canOpen();
    }

    @Override
    public void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> callback) {
        AccountSwitchManager.getInstance().open(activity,callback);
    }

    @Override
    public boolean canOpenRealNameAuth(Activity activity) {
        return RealNameHelper.needsRealNameVerification(activity);
    }

    @Override
    public void openRealNameAuthManager(Activity activity,WACallback<WACertificationInfo> callback) {
        RealNameHelper.startRealNameAuth(activity, callback);
    }

    @Override
    public List<WAUser> queryWAUserIdAndWaite(final String platformCode, List<WAUser> users) {
        return AccountManager.getInstance().fetchWaUsers(platformCode, users);
    }

    @Override
    public void openAccountCenter(Activity activity, final WAAccountCallback callback) {
        AccountChangeManager.getInstance().startAccountSwitch(activity, callback);
    }

    @Override
    public void getPassInfo(final WACallback<WAPassPlatformInfo> callback) {
        PassInfoManager.getInstance().queryPassInfo(callback);
    }

    @Override
    public boolean isOpenUserCenter() {
        return UserCenterLauncher.getInstance().isUserCenterEnabled();
    }

    @Override
    public void getUserCenterNoticeData(Activity activity, final WACallback<WAShortUrlResult> callback) {
        PaymentCenter center = new PaymentCenter();
        // Builds a new PaymentCenter on each call to request the user-center link.
        center.requestUserCenterLink(callback);
    }

    @Override
    public void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> callback) {
        UserCenterLauncher.getInstance().openUserCenter(activity, callback);
    }

    @Override
    public void showPassUserGuide(Activity activity, WACallback<Void> callback) {
        PassInfoManager.getInstance().showPassGuide(activity, callback);
    }

    @Override
    public void hideFloatingButton() {
        FloatingWebManager.getInstance().disable();
    }

    @Override
    public void openPrivacyAgreementWindow(Activity activity, final WACallback<Boolean> callback) {
        Intent intent = new Intent(activity, CNAgreementDialogActivity.class);
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNAgreement.toRequestCode();
        // RESULT_OK gives onSuccess with true, unless the activity returned isNotShowUi true.
        // RESULT_CANCELED gives onCancel, and any other code gives error 400. Example: RESULT_OK
        // with isNotShowUi true calls onSuccess(200, tip, false).
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                String tip = "同意协议";
                boolean isNotShowUi = false;
                // A null intent counts as isNotShowUi false, so the success value is true.
                if (null != data) {
                    isNotShowUi = data.getBooleanExtra("isNotShowUi", false);
                }
                if (null != callback) {
                    callback.onSuccess(200, tip, !isNotShowUi);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                String tip = "拒绝协议";
                if (null != callback) {
                    callback.onError(400, tip, null, null);
                }
            }
            return false;
        });
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void showCustomerCenter(final Activity activity, WAAccountCallbackV2 callback, WACallback<WAResult> onConnectCustomerService, WACallback<WAShortUrlResult> onOpenCustomerCenter) {
        // Hands all three callbacks to the dialog, which reports through them.
        CustomerCenterDialog.show(activity, callback, onConnectCustomerService, onOpenCustomerCenter);
    }
}
