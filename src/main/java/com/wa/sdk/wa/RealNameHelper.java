/*
 * Static helpers for real-name verification. startRealNameAuth registers a result handler under
 * the CNRealName request code, then starts CNUserDialogActivity with that code so the handler
 * receives the activity's outcome. A success reports the stored age and real-name status, read
 * through buildCertificationInfo. The class also decides whether a logged-in user still needs
 * verification and checks the format of ID numbers and names.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.cn.CNUserDialogActivity;

import java.util.regex.Pattern;

public abstract class RealNameHelper {
    public static void startRealNameAuth(Activity activity, WACallback callback) {
        WALoginSession loginSession = new WALoginSession(activity);
        Intent intent = new Intent(activity, CNUserDialogActivity.class);
        // The dialog opens with type 2, real-name types 3 and 0, and the current session's login
        // data.
        intent.putExtra("extra_dialog_type", 2);
        intent.putExtra("extra_real_name_type_1", 3);
        intent.putExtra("extra_real_name_type_2", 0);
        intent.putExtra("extra_login_result_data", loginSession.getLoginData());

        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNRealName.toRequestCode();
        // RESULT_OK reports code 200 with certification data read after verification,
        // RESULT_CANCELED reports a cancel, and any other result code reports error 400. A null
        // callback is tolerated in every case.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    if (callback != null) {
                        callback.onSuccess(200, "Real Name success", buildCertificationInfo(activity));
                    }
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    break;
                }
                default: {
                    if (callback != null) {
                        callback.onError(400, activity.getString(R.string.wa_sdk_real_name_auth_error), null, null);
                    }
                    break;
                }
            }
            return false;
        });
        // The handler is registered before the activity starts, so it is in place when the result
        // arrives.
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * 构建实名信息
     */
    public static WACertificationInfo buildCertificationInfo(Activity activity) {
        // A new session is read on each call, so the age and status reflect what verification
        // stored.
        WALoginSession loginSession = new WALoginSession(activity);
        WACertificationInfo certificationInfo = new WACertificationInfo();
        certificationInfo.setAge(loginSession.getAge());
        certificationInfo.setUserRealNameStatus(loginSession.getUserRealNameStatus());
        return certificationInfo;
    }

    public static boolean isValidIdCard(String idCard) {
        // Returns false for null or empty input. Otherwise it accepts exactly 15 digits, 18
        // digits, or 17 digits followed by X or x. For example, 17 digits plus "X" matches while
        // 16 digits fails. Only the format is checked, not any check digit.
        if (StringUtil.isEmpty(idCard)) {
            return false;
        }
        String regex = "^(([\\d]{15})|([\\d]{18})|([\\d]{17}(X|x)))$";
        return  Pattern.matches(regex, idCard);
    }

    /**
     * 是否需要进行实名认证
     */
    public static boolean needsRealNameVerification(Activity activity) {
        // Returns false when no user is logged in. Otherwise it returns true unless
        // CNProtectChecker.isRealName accepts the session's real-name status.
        if (!WASdkProperties.getInstance().isLogin()) {
            return false;
        }
        WALoginSession loginSession = new WALoginSession(activity);
        return !CNProtectChecker.isRealName(loginSession.getLoginData().getUserRealNameStatus());
    }

    /**
     * 校验姓名
     */
    public static boolean isValidName(String name) {
        // Null or empty names are rejected before the pattern is applied.
        if (StringUtil.isEmpty(name)) {
            return false;
        }
        // Accepts 2 to 30 characters from one class only: Latin letters, or characters in the CJK
        // range, each class also allowing the symbols inside its brackets. At least one character
        // must be a letter of that class. A name mixing the two classes fails.
        String regex = "^(((?=.*[a-zA-Z])[a-zA-Z+\\.?\\·?a-zA-Z+]{2,30}$)|((?=.*[\\u4e00-\\u9fa5])[\\u4e00-\\u9fa5+\\·?\\u4e00-\\u9fa5+]{2,30}$))";
        return  Pattern.matches(regex, name);
    }

}
