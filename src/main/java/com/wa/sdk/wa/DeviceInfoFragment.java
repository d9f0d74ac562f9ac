/*
 * Builds a device-information screen in which each identifier (client ID, advertising ID, Android
 * ID, Firebase token, APK SHA-1 and key hash) is shown in a text view and also stored as the tag
 * of a button, and clicking that button copies the tag to the clipboard. initViews fills every
 * view once per onCreateView. Only the advertising ID is fetched on a background executor and
 * written back on the UI thread. A UMP test panel appears only when manifest metadata enables it;
 * its three toggles and device-ID field are read from a shared-preferences file on creation and
 * rewritten on every toggle change. Two further text views list build, hardware, storage, locale
 * and SIM operator values.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.firebase.WAPushProxy;

/**
 * Click handling comes through BaseFragment: each copy button registers this fragment as its
 * listener, and showMessage, used after copying, is inherited from it.
 */
public class DeviceInfoFragment extends BaseFragment {

    /**
     * The four UMP controls are fields because saveUmpTestConfig reads them from the toggle
     * listener, long after initViews has returned.
     */
    private ToggleButton debugToggle;
    private ToggleButton eeaToggle;
    private ToggleButton resetToggle;
    private EditText deviceIdEdit;

    public DeviceInfoFragment() {
    }

    private void initViews(View root) {
        TextView clientIdTextView = root.findViewById(R.id.wa_sdk_tv_client_id);
        Button clientIdButton = root.findViewById(R.id.wa_sdk_btn_get_client_id);
        clientIdButton.setOnClickListener(this);
        // The button is enabled only for a non-empty value. The same value goes into its tag so
        // onClick can copy it without asking the source again, and the text view shows an empty
        // string instead of null.
        String clientId = WACoreProxy.getClientId(getActivity());
        clientIdButton.setEnabled(!StringUtil.isEmpty(clientId));
        clientIdButton.setTag(clientId);
        clientIdTextView.setText(StringUtil.isEmpty(clientId) ? "" : clientId);

        final TextView imeiTextView = root.findViewById(R.id.wa_sdk_tv_imei);
        final Button imeiButton = root.findViewById(R.id.wa_sdk_btn_get_imei);
        imeiButton.setOnClickListener(this);
        // The advertising ID is read off the UI thread, and views are touched only inside
        // runOnUiThread. getActivity is checked when the task runs; if the fragment has no
        // activity by then, nothing is updated.
        WAExecutor.getInstance().addExecTask(() -> {
            try {
                final Activity activity = getActivity();
                if(null != activity) {
                    final String googleAdsId = WAUtil.getGoogleAdsId(activity);
                    activity.runOnUiThread(() -> {
                        imeiButton.setEnabled(!StringUtil.isEmpty(googleAdsId));
                        imeiButton.setTag(googleAdsId);
                        imeiTextView.setText(StringUtil.isEmpty(googleAdsId) ? "" : googleAdsId);
                    });
                }
            } catch(Exception e) {
                // Any failure while fetching leaves the button and text as inflated and only logs
                // a warning.
                LogUtil.w(SdkConstants.logTag, "Get Google AdsId error:" + LogUtil.getStackTrace(e));
            }
        });

        final TextView androidIdTextView = root.findViewById(R.id.wa_sdk_tv_android_id);
        final Button androidButton = root.findViewById(R.id.wa_sdk_btn_get_android_id);
        androidButton.setOnClickListener(this);
        String androidId = WAUtil.getAndroidId(getActivity());
        androidButton.setEnabled(!StringUtil.isEmpty(androidId));
        androidButton.setTag(androidId);
        androidIdTextView.setText(StringUtil.isEmpty(androidId) ? "" : androidId);

        final TextView firebaseTokenTextView = root.findViewById(R.id.wa_sdk_tv_firebase_token);
        final Button firebaseTokenButton = root.findViewById(R.id.wa_sdk_btn_get_firebase_token);
        firebaseTokenButton.setOnClickListener(this);
        // The token is read once, synchronously. If it is empty now, the button stays disabled
        // until the view is created again.
        String firebaseToken = WAPushProxy.getFireabseDeviceToken();
        firebaseTokenButton.setEnabled(!StringUtil.isEmpty(firebaseToken));
        firebaseTokenButton.setTag(firebaseToken);
        firebaseTokenTextView.setText(StringUtil.isEmpty(firebaseToken) ? "" : firebaseToken);

        String apkSha1 = WAUtil.getApkSha1(getContext());
        final TextView appSha1TextView = root.findViewById(R.id.wa_sdk_tv_app_sha1);
        appSha1TextView.setText(StringUtil.isEmpty(apkSha1)? "" : apkSha1);
        final Button appSha1Button = root.findViewById(R.id.wa_sdk_btn_get_app_sha1);
        appSha1Button.setOnClickListener(this);
        appSha1Button.setEnabled(!StringUtil.isEmpty(apkSha1));
        appSha1Button.setTag(apkSha1);

        String apkKeyHash = WAUtil.getApkKeyHash(getContext());
        final TextView appKeyHashTextView = root.findViewById(R.id.wa_sdk_tv_app_key_hash);
        appKeyHashTextView.setText(StringUtil.isEmpty(apkKeyHash)? "" : apkKeyHash);
        final Button appKeyHashButton = root.findViewById(R.id.wa_sdk_btn_get_app_key_hash);
        appKeyHashButton.setOnClickListener(this);
        appKeyHashButton.setEnabled(!StringUtil.isEmpty(apkKeyHash));
        appKeyHashButton.setTag(apkKeyHash);

        View tableUmp = root.findViewById(R.id.table_ump);
        // The panel shows only when manifest metadata holds com.wa.sdk.UMP_ENABLE as true. A null
        // or empty bundle, or an absent key, hides it with GONE so it takes no space.
        Bundle bundle = WAUtil.getMataDatasFromManifest(getContext());
        boolean visible = true;
        if(null == bundle || bundle.isEmpty()) {
            visible = false;
        } else {
            visible = bundle.getBoolean("com.wa.sdk.UMP_ENABLE", false);
        }
        tableUmp.setVisibility(visible ? View.VISIBLE : View.GONE);
        debugToggle = root.findViewById(R.id.tbtn_ump_debug);
        eeaToggle = root.findViewById(R.id.tbtn_ump_eea);
        resetToggle = root.findViewById(R.id.tbtn_ump_reset);
        deviceIdEdit = root.findViewById(R.id.edt_ump_device_id);
        // Loading has to happen before the listeners are attached. Otherwise each setChecked that
        // changes state would call saveUmpTestConfig while the other controls still hold their
        // unloaded values, and the stored settings would be overwritten.
        loadUmpTestConfig();
        // One listener serves all three toggles and ignores the new state, because
        // saveUmpTestConfig rereads every control. The device-ID field has no listener, so typed
        // text is stored only when a toggle next changes.
        CompoundButton.OnCheckedChangeListener listener = (compoundButton, b) -> saveUmpTestConfig();
        debugToggle.setOnCheckedChangeListener(listener);
        eeaToggle.setOnCheckedChangeListener(listener);
        resetToggle.setOnCheckedChangeListener(listener);

        TextView clientIdParamsTextView = root.findViewById(R.id.wa_sdk_tv_simulate_client_id_first_16_chars_params);
        // append adds to whatever text the layout already holds. Each entry is a label, its value
        // and a newline, with blank lines between the groups.
        clientIdParamsTextView.append("Version" + '\n');
        clientIdParamsTextView.append("Build.VERSION.SDK_INT: " + WAUtil.getClientOsVersion() + '\n');
        clientIdParamsTextView.append("Build.VERSION.RELEASE: " + WAUtil.getClientOsVersionName() + '\n');
        clientIdParamsTextView.append("\n");
        clientIdParamsTextView.append("Hardware" + '\n');
        clientIdParamsTextView.append("Build.BOARD: " + WAUtil.getClientBoard() + '\n');
        clientIdParamsTextView.append("Build.DEVICE: " + WAUtil.getClientDevice() + '\n');
        clientIdParamsTextView.append("Build.ID: " + WAUtil.getClientBuildId() + '\n');
        clientIdParamsTextView.append("Build.BRAND: " + WAUtil.getClientBrand() + '\n');
        clientIdParamsTextView.append("Build.MODEL: " + WAUtil.getClientModel() + '\n');
        clientIdParamsTextView.append("\n");
        clientIdParamsTextView.append("Storage" + '\n');
        clientIdParamsTextView.append("Storage Size: " + WAUtil.getStorageSize(getActivity()) + '\n');

        TextView lastCharsParamsTextView = root.findViewById(R.id.wa_sdk_tv_simulate_client_id_last_16_chars_params);
        lastCharsParamsTextView.append("Build.TIME："+ WAUtil.getClientBuildTime() + '\n');
        lastCharsParamsTextView.append("Country Code："+WAUtil.getCurrentCountryCode()+'\n');
        lastCharsParamsTextView.append("Language："+WAUtil.getCurrentLanguage(getActivity())+'\n');
        lastCharsParamsTextView.append("Device Name："+WAUtil.getDeviceName()+'\n');
        // operatorName stays empty if the service lookup or getSimOperator throws, so the SIM line
        // is still appended.
        String operatorName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = telephonyManager.getSimOperator();
        } catch(Exception e) {
            LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
        }
        lastCharsParamsTextView.append("SIM Operator："+operatorName + '\n');
    }

    /**
     * Replaces the current primary clip with the value as plain text, then confirms with a short
     * message.
     */
    private void copyToClipboard(CharSequence content) {
        // 实例化剪贴板对象  
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);  
        // 创建普通字符型ClipData  
        ClipData clip = ClipData.newPlainText("text", content);  
        // 将ClipData内容放到系统剪贴板里。  
        clipboard.setPrimaryClip(clip);  
        showMessage(R.string.wa_sdk_already_copy_to_clipboard);
    }

    @Override
    public void onClick(View v) {
        // Every copy button shares this handler. A button whose tag was never set has a null tag
        // and does nothing; otherwise String.valueOf gives the text that is copied.
        Object tag = v.getTag();
        if(null == tag) {
            return;
        }
        String value = String.valueOf(tag);
        copyToClipboard(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false so the fragment system attaches the view itself. initViews must
        // come after inflation because it looks up every view inside root.
        View root = inflater.inflate(R.layout.wa_sdk_fragment_device, container, false);
        initViews(root);
        return root;
    }

    private void loadUmpTestConfig() {
        // The file name and the four keys must match those in saveUmpTestConfig. On first use
        // every toggle loads false and the field loads empty.
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_ump_test_config");
        boolean debug = sharedPrefHelper.getBoolean("wa_sdk_ump_test_debug", false);
        boolean eea = sharedPrefHelper.getBoolean("wa_sdk_ump_test_eea", false);
        boolean reset = sharedPrefHelper.getBoolean("wa_sdk_ump_test_reset", false);
        String deviceId = sharedPrefHelper.getString("wa_sdk_ump_test_device_id", "");

        debugToggle.setChecked(debug);
        eeaToggle.setChecked(eea);
        resetToggle.setChecked(reset);
        deviceIdEdit.setText(deviceId);
    }

    /**
     * All four values are rewritten together from the current controls, so every change stores a
     * full snapshot rather than just the toggle that moved.
     */
    private void saveUmpTestConfig() {
        boolean debug = debugToggle.isChecked();
        boolean eea = eeaToggle.isChecked();
        boolean reset = resetToggle.isChecked();
        String deviceId = deviceIdEdit.getText().toString();
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_ump_test_config");
        sharedPrefHelper.saveBoolean("wa_sdk_ump_test_debug", debug);
        sharedPrefHelper.saveBoolean("wa_sdk_ump_test_eea", eea);
        sharedPrefHelper.saveBoolean("wa_sdk_ump_test_reset", reset);
        sharedPrefHelper.saveString("wa_sdk_ump_test_device_id", deviceId);
    }

}
