/*
 * Shows a settings-style menu dialog with six fixed slots that start hidden, filling them in order
 * with the features that are switched on. Account management, in-app help with an unread red dot,
 * a user center and account deletion are each bound when their own check passes. The data-consent
 * item is bound later by an asynchronous consent check into the next slot left free. Callbacks are
 * stored in fields and read when an item is clicked, so show can build the dialog first and set
 * them afterwards. Every item handler dismisses the dialog, and dismiss is skipped once the
 * activity is no longer alive.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.cmp.WACmpProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACommCallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUiUtils;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallbackV2;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.util.ArrayList;

/**
 * 玩家中心界面
 */
public class CustomerCenterDialog extends Dialog {

    private WAAccountCallbackV2 accountCallback = null;
    private WACallback userCenterCallback = null;
    private WACallback deleteAccountCallback = null;

    private CustomerCenterDialog(Activity activity) {
        // The menu is built inside the constructor, which is why the item handlers read the
        // callback fields at click time rather than capturing values here.
        super(activity, R.style.WASdkWaUiDialogTheme);
        setupDialog(activity);
    }

    /**
     * 创建弹窗
     */
    private void buildMenu(final Activity context) {
        // 设置标题文案
        TextView titleView = findViewById(R.id.wa_sdk_tv_title);
        titleView.setText(R.string.wa_sdk_settings_customer_center);

        // 关闭按钮
        ImageView closeBtn = findViewById(R.id.wa_sdk_iv_close);
        closeBtn.setOnClickListener(view -> dismiss());

        // 玩家中心按钮项
        RelativeLayout btn1 = findViewById(R.id.wa_sdk_btn_1);
        RelativeLayout btn2 = findViewById(R.id.wa_sdk_btn_2);
        RelativeLayout btn3 = findViewById(R.id.wa_sdk_btn_3);
        RelativeLayout btn4 = findViewById(R.id.wa_sdk_btn_4);
        RelativeLayout btn5 = findViewById(R.id.wa_sdk_btn_5);
        RelativeLayout btn6 = findViewById(R.id.wa_sdk_btn_6);
        ArrayList<RelativeLayout> items = new ArrayList<>();
        items.add(btn1);
        items.add(btn2);
        items.add(btn3);
        items.add(btn4);
        items.add(btn5);
        items.add(btn6);
        // Every slot starts disabled and INVISIBLE, so a slot no feature claims still keeps its
        // space in the layout.
        for (RelativeLayout subBtn : items) {
            subBtn.setEnabled(false);
            subBtn.setVisibility(View.INVISIBLE);
        }

        int index = 0;
        WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        // The account manager entry is shown when any one of the four account flags equals 1.
        if (parameterResult.getEnableBindAccount() == 1
                || parameterResult.getEnableUnbindAccount() == 1
                || parameterResult.getEnableNewAccount() == 1
                || parameterResult.getEnableChangeAccount() == 1) {
            bindItem(items, index, R.drawable.wa_sdk_settings_manage_account, R.string.wa_sdk_settings_account_manager, view -> {
                WAUserProxy.openAccountManagerV2(context, accountCallback);
                dismiss();
            });
            index++;
        }

        if (WACscProxy.isOpenAiHelp()) {//AIHelp
            // The index is copied into a final local so the click handler and the unread-count
            // callback both refer to this slot.
            int aiIndex = index++;
            bindItem(items, aiIndex, R.drawable.wa_sdk_settings_aihelp, R.string.wa_sdk_settings_customer_services, view -> {
                WACscProxy.openAiHelpV2();
                // Opening help removes the unread dot from its item.
                removeRedDot(items, aiIndex);
                dismiss();
            });

            WACscProxy.getUnreadMessageCount(new WACommCallback<Integer>() {
                @Override
                public void onSuccess(int ret, String msg, Integer data) {
                    // The unread count can arrive after the activity is gone, so the dot is added
                    // only while it is still alive.
                    if (!WAUiUtils.isActivityAlive(getContext())) {
                        LogUtil.w(SdkConstants.logTag, "aihelp unread message not show, because context is not alive.");
                        return;
                    }
                    if (data > 0) {
                        addRedDot(items, aiIndex);
                    }
                }
            });
        }
        if (WAUserProxy.isOpenUserCenter()) {//UserCenter
            int userIndex = index++;
            bindItem(items, userIndex, R.drawable.wa_sdk_settings_user_center, R.string.wa_sdk_settings_user_center, view -> {
                WAUserProxy.showUserCenterNoticeUI(context, userCenterCallback);
                dismiss();
            });
        }
        if (WAUserProxy.isOpenDeleteAccount()) {//DeleteAccount
            bindItem(items, index, R.drawable.wa_sdk_settings_account_delete, R.string.wa_sdk_settings_account_delete, view -> {
                WAUserProxy.requestDeleteAccountUI(context, deleteAccountCallback);
                dismiss();
            });
            index++;
        }

        // The slot is fixed now because the consent result arrives later, after the other items
        // have taken their slots; with all four earlier items shown it is the fifth slot, index 4,
        // within the six.
        int cmpIndex = index;
        WACmpProxy.checkConsentPreferences(new WACallback() {
            @Override
            public void onSuccess(int ret, String msg, Object data) {
                onConsentChecked(ret, msg, (Boolean) data);
            }

            public void onConsentChecked(int ret, String msg, Boolean open) {
                // The consent item is bound only when the check reports true; errors and
                // cancellation leave its slot hidden.
                if (open) {//cmp
                    bindItem(items, cmpIndex, R.drawable.wa_sdk_settings_data_consent, R.string.wa_sdk_settings_data_consent, view -> {
                        // The consent screen needs a FragmentActivity, so other activities only
                        // get a toast.
                        if (context instanceof FragmentActivity) {
                            WACmpProxy.showConsentPreferences((FragmentActivity) context);
                        } else {
                            ToastUtils.showShortToast("Data Consent error: activity is not FragmentActivity.");
                        }
                        dismiss();
                    });
                }
            }

            @Override
            public void onCancel() {
                // Ignore
            }

            @Override
            public void onError(int ret, String msg, Object data, Throwable t) {
                handleConsentError(ret, msg, (Boolean) data, t);
            }

            public void handleConsentError(int ret, String msg, Boolean open, Throwable t) {
                // Ignore
            }
        });
    }

    @Override
    public void dismiss() {
        // Skipping dismiss when the activity is not alive avoids touching a window whose activity
        // has ended.
        if (!WAUiUtils.isActivityAlive(getContext())) {
            LogUtil.e(SdkConstants.logTag, "WACustomerCenterDialog dismiss error: activity is not alive. ");
            return;
        }
        super.dismiss();
    }

    /**
     * Show dialog
     */
    public static void show(Activity activity, WAAccountCallbackV2 callback, WACallback daCallback, WACallback ucCallback) {
        // The constructor has already built the menu, so setting callbacks before show is enough
        // for the click handlers to see them.
        CustomerCenterDialog dialog = new CustomerCenterDialog(activity);
        dialog.setCallbacks(callback, daCallback, ucCallback);
        dialog.show();
    }

    /**
     * Initiate
     */
    private void setupDialog(Activity activity) {
        setContentView(R.layout.wa_sdk_dialog_customer_center);
        adjustSize();
        buildMenu(activity);
    }

    /**
     * Set layout size
     */
    private void adjustSize() {
        Resources resources = getContext().getResources();
        float width = resources.getDisplayMetrics().widthPixels;
        float heightPixels = resources.getDisplayMetrics().heightPixels;
        // The width is 90% of the shorter screen side in both orientations; on 1080 by 2340
        // pixels, portrait gives 1080 × 0.9 = 972 and landscape gives 1080 × 0.9 = 972.
        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (isPortrait) {
            params.width = (int) (width * 0.9f);
        } else {
            params.width = (int) (heightPixels * 0.9f);
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * The argument order is account, delete, user center, and show passes its callbacks in that
     * order.
     */
    public void setCallbacks(WAAccountCallbackV2 accountCallback, WACallback deleteAccountCallback, WACallback userCenterCallback) {
        this.accountCallback = accountCallback;
        this.deleteAccountCallback = deleteAccountCallback;
        this.userCenterCallback = userCenterCallback;
    }

    private void bindItem(ArrayList<RelativeLayout> items, int index, int iconId, int titleId, View.OnClickListener clickListener) {
        // The index must be below the six slots in the list.
        RelativeLayout item = items.get(index);
        // The icon goes on each ImageView child and the title on each TextView child; a plain
        // red-dot View matches neither and is left alone.
        for (int i = 0; i < item.getChildCount(); i++) {
            View childAt = item.getChildAt(i);
            if (childAt instanceof ImageView) {
                ((ImageView) childAt).setImageResource(iconId);
            } else if (childAt instanceof TextView) {
                ((TextView) childAt).setText(titleId);
            }
        }
        item.setEnabled(true);
        item.setVisibility(View.VISIBLE);
        item.setOnClickListener(clickListener);
    }

    /**
     * Remove red dot; an item holds icon and title, so with the dot it has at least 3 children
     */
    private void removeRedDot(ArrayList<RelativeLayout> items, int index) {
        RelativeLayout item = items.get(index);
        int childCount = item.getChildCount();
        // An item with icon and title only has two children, so fewer than three means there is no
        // dot to remove.
        if (childCount < 3) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View child = item.getChildAt(i);
            if ("RedDot".equals(child.getTag())) {
                // Only the first child tagged RedDot is removed before returning.
                item.removeViewAt(i);
                return;
            }
        }
    }

    /**
     * Add red dot
     */
    private void addRedDot(ArrayList<RelativeLayout> items, int index) {
        RelativeLayout item = items.get(index);
        // The dot is anchored to the item's first child, a 12 dp square aligned to its top and end
        // edges.
        int marginId = item.getChildAt(0).getId();
        int size = WAUiUtils.dp2px(12);
        View redDot = new View(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_TOP, marginId);
        params.addRule(RelativeLayout.ALIGN_END, marginId);
        redDot.setLayoutParams(params);
        redDot.setBackgroundResource(R.drawable.wa_sdk_red_dot);
        // The tag is how removeRedDot finds this view again.
        redDot.setTag("RedDot");
        item.addView(redDot);
    }

}
