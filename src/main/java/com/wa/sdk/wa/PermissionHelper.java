/*
 * Runs single-permission runtime requests through one shared instance. requestPermission answers
 * at once when the permission is already held; otherwise it records per-permission options and
 * messages, stores the callback under a request code and asks the system. The host must forward
 * the platform result to onPermissionResult, which either delivers the outcome to the callback or,
 * for a denied request flagged for re-asking, shows a rationale dialog that can request again with
 * the same code, or a settings dialog that leads to the app details page. Each callback is removed
 * from the map before it is called, so a later result for the same code finds nothing.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {
    /**
     * callbacks is keyed by request code. The other three maps are keyed by permission name and
     * keep the options from the latest requestPermission call for that permission.
     */
    private final Map callbacks = new HashMap();
    private final Map requestFlags = new HashMap();
    private final Map rationaleMessages = new HashMap();
    private final Map settingsMessages = new HashMap();
    private String getSettingsMessage(String permission) {
        String message = (String)settingsMessages.get(permission);
        return StringUtil.isEmpty(message)? "" :message;
    }

    /**
     * The four listed permissions get 101 to 104 and any other gets 105. Example: READ_PHONE_STATE
     * gives 4 + 100 = 104. Permissions sharing 105 share one callback slot, so a newer request
     * replaces an older pending callback.
     */
    private int getPermissionCode(String permission) {
        if(android.Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            return PermissionCode.PermissionGetAccounts.getCode();
        }else if(android.Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return PermissionCode.PermissionReadPhoneState.getCode();
        } else if(android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return PermissionCode.PermissionWriteExternalStorage.getCode();
        } else if(android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return PermissionCode.PermissionReadExternalStorage.getCode();
        }
        return PermissionCode.PermissionDefault.getCode();
    }

    /**
     * Permissions never requested default to false, which makes a denial final.
     */
    private boolean isRequestFlagged(String permission) {
        if(requestFlags.containsKey(permission)) {
            return (Boolean)requestFlags.get(permission);
        }
        return false;
    }

    /**
     * PermissionMultiple, code 100, is never returned by getPermissionCode.
     */
    enum PermissionCode {
        PermissionMultiple(0),
        PermissionGetAccounts(1),
        PermissionReadExternalStorage(2),
        PermissionWriteExternalStorage(3),
        PermissionReadPhoneState(4),
        PermissionDefault(5);

        private final int code;
        private PermissionCode(int code) {
            this.code = code;
        }

        public int getCode() {
            // The offset of 100 makes the codes run from 100 to 105.
            return this.code + 100;
        }
    }

    private static PermissionHelper instance;
    /**
     * Creation happens under the class lock, so concurrent first calls still share one instance,
     * and with it one set of maps.
     */
    public static PermissionHelper getInstance() {
        synchronized (PermissionHelper.class) {
            if(null == instance) {
                instance = new PermissionHelper();
            }
            return instance;
        }
    }

    private PermissionHelper() {}

    public boolean hasPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity, String permission, boolean isForRequest, String rationaleMessage, String settingsMessage, WAPermissionCallback callback) {
        // A held permission is answered synchronously with true, and nothing is stored or
        // requested.
        if(hasPermission(activity, permission)) {
            if(null != callback) {
                callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
            }
        } else {
            // Options are saved before the request so onPermissionResult can read them. A null
            // message becomes an empty string, and an empty message later means the matching
            // dialog is skipped.
            requestFlags.put(permission, isForRequest);
            rationaleMessages.put(permission, StringUtil.isEmpty(rationaleMessage)? "": rationaleMessage);
            settingsMessages.put(permission, StringUtil.isEmpty(settingsMessage)? "": settingsMessage);
            int requestCode = getPermissionCode(permission);
            // This replaces any callback still pending under the same code.
            putCallback(requestCode, callback);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public boolean onPermissionResult(final Activity activity, final int requestCode, final String permissions[], int[] grantResults) {
        // Null or empty arrays return false and leave the callback pending.
        if (permissions == null || permissions.length <= 0
                || grantResults == null || grantResults.length <= 0) {
            return false;
        }
        // Only single-permission results are handled; anything else cancels the callback stored
        // for this code.
        if(permissions.length != 1 || grantResults.length != 1) {
            WAPermissionCallback callback = removeCallback(requestCode);
            if(null != callback) {
                callback.onCancel();
            }
            return false;
        }

        // Any value other than denied counts as a final answer, and the delivered flag is true
        // only for PERMISSION_GRANTED.
        if (PackageManager.PERMISSION_DENIED != grantResults[0]) {
            WAPermissionCallback callback = removeCallback(requestCode);
            if(null != callback) {
                callback.onRequestPermissionResult(permissions, new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]});
            }
            return true;
        }
        String permission = permissions[0];
        // Without the re-ask flag a denial is reported as false at once.
        if (!isRequestFlagged(permission)) {
            WAPermissionCallback callback = removeCallback(requestCode);
            if(null != callback) {
                callback.onRequestPermissionResult(permissions, new boolean[]{false});
            }
            return true;
        }
        // 没有选中【不再提示】，再次询问
        boolean shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity,permission);
        // After a denial, false here means the system will not show its prompt again, so only the
        // settings page remains. With no settings message, the denial is reported directly.
        if(!shouldShowRequest) {
            String settingsMessage = getSettingsMessage(permission);
            if(StringUtil.isEmpty(settingsMessage)) {
                WAPermissionCallback callback = removeCallback(requestCode);
                if(null != callback) {
                    callback.onRequestPermissionResult(permissions, new boolean[]{false});
                }
                return true;
            }
            // 已经禁止提示了，提供弹窗提示，跳系统设置页面
            showSettingsDialog(activity, requestCode, settingsMessage, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // This branch is reached only when grantResults[0] was PERMISSION_DENIED, so
                    // the flag delivered on cancel is false.
                    WAPermissionCallback callback = removeCallback(requestCode);
                    if(null != callback) {
                        boolean[] results = new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]};
                        callback.onRequestPermissionResult(permissions, results);
                    }
                }
            });
            // True is returned while the dialog is still open; the dialog delivers the callback
            // later.
            return true;
        }
        // The system is still willing to prompt here. A non-empty rationale leads to a dialog and
        // a false return, since the callback stays pending until the dialog acts; an empty
        // rationale reports the denial.
        String rationaleMessage = getRationaleMessage(permission);
        if(StringUtil.isEmpty(rationaleMessage)) {
            WAPermissionCallback callback = removeCallback(requestCode);
            if(null != callback) {
                callback.onRequestPermissionResult(permissions, new boolean[]{false});
            }
            return true;
        }
        // @formatter:off
        showRationaleDialog(activity, permissions[0], requestCode, rationaleMessage);
        // @formatter:on
        return false;
    }

    private void putCallback(int requestCode, WAPermissionCallback callback) {
        synchronized (callbacks) {
            callbacks.put(requestCode, callback);
        }
    }

    /**
     * Lookup and removal share one lock, so two deliveries for the same code cannot both receive
     * the callback.
     */
    private WAPermissionCallback removeCallback(int requestCode) {
        WAPermissionCallback callback = null;
        synchronized (callbacks) {
            if(callbacks.containsKey(requestCode)) {
                callback = (WAPermissionCallback)callbacks.get(requestCode);
                callbacks.remove(requestCode);
            }
        }
        return callback;
    }

    private String getRationaleMessage(String permission) {
        String message = (String)rationaleMessages.get(permission);
        return StringUtil.isEmpty(message)? "" :message;
    }

    /**
     * The negative button and a back-key cancel both request again with the same code and keep the
     * stored callback, so the answer returns through onPermissionResult. Only the positive button
     * reports the denial, and outside taps are disabled so the user must pick one.
     */
    private void showRationaleDialog(final Activity activity, final String permission, final int requestCode, final String message) {
        PackageItemInfo appInfo = activity.getApplicationInfo();
        String appName = ((null == appInfo))? "App" :appInfo.loadLabel(activity.getPackageManager()).toString();
        String msgTemp = message;
        // A %s in the message is replaced with the app label, or App when no application info is
        // available. Example: "%s needs storage" for an app labelled Foo becomes "Foo needs
        // storage".
        if(msgTemp.contains("%s")) {
            msgTemp = String.format(msgTemp, new Object[]{appName});
        }
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msgTemp)
                .setNegativeButton(R.string.wa_sdk_permission_return, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                })
                    .setPositiveButton(R.string.wa_sdk_permission_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    WAPermissionCallback callback = removeCallback(requestCode);
                    if(null != callback) {
                        callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{false});
                    }
                }
            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            })
                    .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showSettingsDialog(final Activity activity, final int requestCode, final String message, DialogInterface.OnCancelListener cancelListener) {
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        PackageItemInfo appInfo = activity.getApplicationInfo();
        String appName = ((null == appInfo))? "App" :appInfo.loadLabel(activity.getPackageManager()).toString();
        String msgTemp = message;
        if(msgTemp.contains("%s")) {
            msgTemp = String.format(msgTemp, new Object[]{appName});
        }
        // Shown as a full-width sheet at the bottom. The cancel listener is set after show but
        // still covers later cancels. The settings button cancels the callback before opening
        // settings, while an outside tap or back delivers false through cancelListener.
        Dialog dialog = new AlertDialog.Builder(activity, R.style.BottomFillDialog).setMessage(msgTemp).setPositiveButton(R.string.wa_sdk_permission_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                WAPermissionCallback callback = removeCallback(requestCode);
                if(null != callback) {
                    callback.onCancel();
                }
                openAppSettings(activity);
            }
        }).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Settings is started for a result under a code from WACallbackManagerImpl, so its return
        // reaches the host's onActivityResult, not onPermissionResult.
        activity.startActivityForResult(intent, WACallbackManagerImpl.RequestCodeOffset.ApplicationSettings.toRequestCode());
    }
}
