package com.wa.sdk.common.utils;

/**
 * Tells the game's developers about integration mistakes while the SDK runs in debug mode.
 */
public class WACPHelper {

    private static final String TAG = "WA_INTERFACE_5.3.0";

    public enum IntegrationError {
        ConsentActivityError("The consent (CMP) module needs a FragmentActivity: initialize the SDK from one.");

        private final String message;

        IntegrationError(String message) {
            this.message = message;
        }
    }

    public static boolean isDebugMode() {
        return LogUtil.isDebugMode();
    }

    /**
     * In debug mode, logs the tip and shows it as a toast; otherwise does nothing.
     */
    public static void tipsDebug(String tips) {
        if (isDebugMode()) {
            LogUtil.w(TAG, "WACPHelper", tips);
            ToastUtils.showLongToast(tips);
        }
    }

    /**
     * In debug mode, stops the app with the error, so that it is mended before release; otherwise
     * logs it.
     */
    public static void crash(IntegrationError error) {
        if (isDebugMode()) {
            throw new IllegalStateException("Integration error " + error.name() + ": " + error.message);
        }
        LogUtil.e(TAG, "WACPHelper", "Integration error " + error.name() + ": " + error.message);
    }
}
