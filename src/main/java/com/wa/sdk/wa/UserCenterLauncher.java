/*
 * Opens the user center in a notice dialog for a logged-in user. openUserCenter first checks the
 * online switch (error 4059) and the login state (error -202). It then shows the dialog with
 * loading while PaymentCenter fetches the link data, and fills the dialog on success.
 */
package com.wa.sdk.wa;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

public class UserCenterLauncher {
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static UserCenterLauncher instance = new UserCenterLauncher();

  private UserCenterLauncher() {
  }

  public static UserCenterLauncher getInstance() {
    return instance;
  }

  public boolean isUserCenterEnabled() {
    return WASdkOnlineParameter.getInstance().getClientParameter().getUserCenterStatusV2() != 0;
  }

  public void openUserCenter(Activity activity, final WACallback callback) {
    if (!isUserCenterEnabled()) {
      WAShortUrlResult result = new WAShortUrlResult(4059, "User center close");
      if (callback != null) {
        callback.onError(result.getCode(), result.getMessage(), result, null);
      }
      return;
    }
    if (WASdkProperties.getInstance().isLogin()) {

      final UserNoticeDialog dialog = new UserNoticeDialog(activity);
      // Closing the dialog is reported to the caller as a cancel.
      dialog.setDismissCallback(new UserNoticeDialog.DismissCallback() {
        @Override
        public void onDismiss() {
          if (callback != null) {
            callback.onCancel();
          }
        }
      });
      dialog.show();
      dialog.showLoading();
      new PaymentCenter().requestUserCenterLink(new WACallback() {
        public void handleSuccess(int code, String message, WAShortUrlResult result) {
          dialog.setUserInfo(result.getInfo(), result.getCharacterId(), result.getUid());
          dialog.showContent();

          // The delayed report is scheduled only after the content is shown.
          PaymentReportManager.getInstance().scheduleDelayedReport();
        }

        @Override
        public void onSuccess(int code, String message, Object result) {
          handleSuccess(code, message, (WAShortUrlResult) result);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(int code, String message, Object extra, Throwable t) {
          handleError(code, message, (WAShortUrlResult) extra, t);
        }

        public void handleError(int code, String message, WAShortUrlResult extra, Throwable t) {
          // The dismiss callback is removed first, so the caller gets this onError and not an
          // extra onCancel from the dismiss.
          dialog.setDismissCallback(null);
          dialog.dismiss();
          if (callback != null) {
            callback.onError(code, message, extra, t);
          }
        }
      });
    } else {
      WAShortUrlResult result = new WAShortUrlResult(-202, "Not login yet");
      if (callback != null) {
        callback.onError(result.getCode(), result.getMessage(), result, null);
      }
    }
  }
}
