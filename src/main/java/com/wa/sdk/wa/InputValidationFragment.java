/*
 * Input checks for subclasses: validatePhone toasts its own message and returns a boolean, while
 * checkPasswordStrength returns a code and leaves the message to the caller.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提供界面输入参数校验实现。
 */
public class InputValidationFragment extends BaseFragment {

    /**
     * 校验手机号是否正确
     */
    protected boolean validatePhone(String phoneNumber) {
        if (StringUtil.isEmpty(phoneNumber)) {
            showShortToast(R.string.wa_sdk_mobile_is_empty);
            return false;
        }
        int minLength = 11;
        // The number must be exactly 11 digits and begin with 1; "10000000000" passes, while a
        // 12-digit number or one starting with 2 fails.
        if (phoneNumber.length() < minLength || !phoneNumber.matches("1\\d{10}")) {
            showShortToast(R.string.wa_sdk_please_enter_right_phone);
            return false;
        }
        return true;
    }

    /**
     * 校验密码的有效性
     */
    protected int checkPasswordStrength(String password) {
        // Checks run in order and the first failure decides the code: 1 empty, 2 under 6
        // characters, 3 over 16, 4 no digit, 5 no ASCII letter, 0 passes; "abcdef" returns 4.
        if (StringUtil.isEmpty(password)) {
            return 1;
        }
        // 密码最小长度限制

        int pwdMinLength = 6;
        if (password.length() < pwdMinLength) {
            return 2;
        }
        // 密码最大长度限制
        int pwdMaxLength = 16;
        if (password.length() > pwdMaxLength) {
            return 3;
        }
        Matcher m = Pattern.compile("\\d").matcher(password);
        if (!m.find()) {
            // 密码里没有一个数字
            return 4;
        }
        m = Pattern.compile("[a-zA-Z]").matcher(password);
        if (!m.find()) {
            // 密码里没有一个字母
            return 5;
        }
        return 0;
    }

}
