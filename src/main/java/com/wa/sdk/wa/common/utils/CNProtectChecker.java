package com.wa.sdk.wa.common.utils;

/**
 * The real-name rules for China: the online parameters loginRna and paymentRna say whether a login
 * (1 forced, 2 with a "next time" choice) or a payment (1) asks for the real name; a user's
 * real-name status is 1 once verified.
 */
public final class CNProtectChecker {

    private CNProtectChecker() {
    }

    public static boolean isEnableRealNameLoginForce(int loginRna) {
        return loginRna == 1;
    }

    public static boolean isEnableRealNameLoginTip(int loginRna) {
        return loginRna == 2;
    }

    public static boolean isEnableRealNamePayment(int paymentRna) {
        return paymentRna == 1;
    }

    public static boolean isRealName(int userRealNameStatus) {
        return userRealNameStatus == 1;
    }

    /**
     * Whether the real-name page follows a login: the login asks for it and the user is not
     * verified yet.
     */
    public static boolean isShowRealNameLogin(int loginRna, int userRealNameStatus) {
        return (isEnableRealNameLoginForce(loginRna) || isEnableRealNameLoginTip(loginRna))
                && !isRealName(userRealNameStatus);
    }
}
