/*
 * Collects a real name and ID card number, checks them locally, and posts them with an MD5 sign to
 * the real-name endpoint from a background task. On success, the returned status, age and
 * addiction values are saved to the login session, and the screen finishes with RESULT_OK. Two
 * mode values read from the arguments control the flow. realNameType1 selects the login flow (1),
 * the payment flow (2) or another flow. realNameType2 is handed to CNProtectChecker to decide
 * whether "next time" is shown and whether back may leave. Failed attempts are counted per user by
 * CNAuthFailControl; too many freeze the attempt and route to RealNameErrorFragment. onCreateView
 * binds the views, applies the mode and checks for a freeze, and onResume then locks back when
 * required.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.CNAuthFailControl;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证入口
 */
public class RealNameAuthFragment extends BaseFragment {
    /**
     * 姓名输入
     */
    private EditText nameInput;
    /**
     * 身份证号码
     */
    private EditText idNumberInput;
    /**
     * 暂不实名
     */
    private Button nextTimeButton;
    /**
     * 返回
     */
    private ImageButton backButton;

    /**
     * Default 3 falls outside both 1 and 2, so back simply finishes unless the arguments say
     * otherwise.
     */
    private int realNameType1 = 3;

    /**
     * Used only as the argument for CNProtectChecker's checks.
     */
    private int realNameType2 = 2;

    /**
     * 判断认证是否被冻结了
     */
    private void checkFrozenAuth() {
        // The failure state is kept per user id, so each account has its own frozen flag.
        String memberId = WASdkProperties.getInstance().getUserId();
        final CNAuthFailControl control = CNAuthFailControl.getInstance(getContext(), memberId);
        if (control.isFrozen()) {
            LogUtil.d(SdkConstants.logTag, "CNAuthFailControl::isFrozen");

            // errorType 2 shows the frozen screen over the form, so a frozen user cannot submit
            // again.
            RealNameErrorFragment errorFragment = RealNameErrorFragment.newErrorInstance(realNameType1, 2, null);
            showFragment(errorFragment);
        }
    }

    /**
     * 锁住返回键，让用户必须实名
     */
    private void lockBackForForcedAuth() {
        // Runs from onResume because getView() returns null until onCreateView has returned.
        if (realNameType1 == 1) {
            if (CNProtectChecker.isEnableRealNameLoginForce(realNameType2)) {
                backButton.setVisibility(View.GONE);

                // Lock back key.
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Returning true consumes both the down and up events for back, so the
                        // fragment never sees back. Other keys pass through.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
        }
    }

    /**
     * 应用认证模式
     */
    private void applyAuthMode() {
        // Defaults stay when the arguments are null or empty, and also for any key missing from a
        // non-empty bundle.
        final Bundle args = getArguments();
        if (null != args && !args.isEmpty()) {
            realNameType1 = args.getInt("extra_real_name_type_1", 3);
            realNameType2 = args.getInt("extra_real_name_type_2", 2);
        }

        // Starts from "next time" hidden and back shown, then lets the mode adjust them. Forced
        // login hides back and keeps "next time" hidden. Unforced login shows "next time". Other
        // modes keep this starting state.
        nextTimeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        switch (realNameType1) {
            case 1:
                if (CNProtectChecker.isEnableRealNameLoginForce(realNameType2)) {
                    backButton.setVisibility(View.GONE);
                    return;
                }

                nextTimeButton.setVisibility(View.VISIBLE);
                break;
            // For mode 2 the buttons remain as set above: "next time" hidden and back shown.
            case 2:
                if (CNProtectChecker.isEnableRealNamePayment(realNameType2)) ;
                break;
        }
    }

    /**
     * Returns the fragment's own arguments as the result extras, with result code 2, so the caller
     * gets back the values it passed in.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        Bundle bundle = getArguments();
        if (bundle != null) {
            data.putExtras(bundle);
        }

        setResult(2, data);
        finish();
    }

    /**
     * An empty or unusable URL, or no activity able to open it, makes startActivity throw. The
     * exception is logged, so the screen stays open instead of crashing.
     */
    private void openAgreementPage() {
        Uri uri = Uri.parse(WASdkOnlineParameter.getInstance().getUserAgreementUrl());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(SdkConstants.logTag, LogUtil.getStackTrace(e));
        }
    }


    /**
     * Must finish looking up backButton and nextTimeButton before applyAuthMode, which sets their
     * visibility. checkFrozenAuth runs last so a frozen screen replaces the fully built form.
     */
    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_cn_user_titlebar_title)).setText(R.string.wa_sdk_real_name_auth);

        idNumberInput = rootView.findViewById(R.id.et_real_name_auth_id_no);
        nameInput = rootView.findViewById(R.id.et_real_name_auth_id_name);

        TextView agreeView = rootView.findViewById(R.id.iv_real_name_agreement_and_privacy_policy);
        agreeView.setOnClickListener(this);

        // 视图隐藏自定义协议入口
        if (StringUtil.isEmpty(WASdkOnlineParameter.getInstance().getUserAgreementUrl())) {
            agreeView.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.btn_real_name_auth_submit_auth).setOnClickListener(this);
        nextTimeButton = rootView.findViewById(R.id.btn_real_name_auth_next_time);
        nextTimeButton.setOnClickListener(this);

        applyAuthMode();
        checkFrozenAuth();
    }

    /**
     * 提交实名认证
     */
    private void submitAuth() {
        // Input is checked in a fixed order, name first and then ID number, and the first failure
        // shows its hint and stops. The login platform and token come from the arguments, or else
        // from the saved session.
        String inputName = nameInput.getText().toString().trim();
        LogUtil.d(SdkConstants.logTag, "名字长度：" + inputName.length());

        // 替换姓名中的中间点
        if (inputName.contains("•")) {
            inputName = inputName.replace("•", "·");
            LogUtil.d(SdkConstants.logTag, "名字中间点已替换");
        }

        if (!RealNameHelper.isValidName(inputName)) {
            showToast(R.string.wa_sdk_id_card_name_hint);
            return;
        }

        String inputIdCardNumber = idNumberInput.getText().toString().trim();
        LogUtil.d(SdkConstants.logTag, "身份证长度：" + inputIdCardNumber.length());
        // An empty ID gets its own hint before the format check, so the user sees "enter a number"
        // rather than "invalid number".
        if (StringUtil.isEmpty(inputIdCardNumber)) {
            showToast(R.string.wa_sdk_id_card_number_hint);
            return;
        }
        if (!RealNameHelper.isValidIdCard(inputIdCardNumber)) {
            showToast(R.string.wa_sdk_id_card_number_invalid);
            return;
        }

        Bundle args = getArguments();
        // getArguments() is used here without a null check, so this fragment must be created with
        // arguments, as newInstance does.
        String loginType = args.getString("extra_login_platform", "");
        String token = args.getString("extra_ghw_token", "");
        // The session is used only when the platform is missing. In that case both platform and
        // token come from the session, even if the arguments held a token.
        if (StringUtil.isEmpty(loginType)) {
            WALoginSession session = new WALoginSession(getActivity());
            loginType = session.getLoginPlatform();
            token = session.getToken();
        }
        // The order idcard, name, platform, token must match the indexes read in doInBackground.
        if (!StringUtil.isEmpty(token) && !StringUtil.isEmpty(loginType)) {
            // 请求服务器
            new RealNameAuthTask().execute(inputIdCardNumber,
                    inputName,
                    loginType,
                    token);
        } else {
            showToast(R.string.wa_sdk_need_login);
        }
    }

    /**
     * Adds one failure. Once the control reports too many failures, it freezes authentication and
     * shows the frozen screen (errorType 2); otherwise it shows the failure screen (errorType 1)
     * with the server message.
     */
    private void handleAuthError(String errorMessage) {
        LogUtil.d(SdkConstants.logTag, "handle auth error...");

        Context context = getContext();
        final CNAuthFailControl control =
                CNAuthFailControl.getInstance(context, WASdkProperties.getInstance().getUserId());

        RealNameErrorFragment fragment;
        int authMode = realNameType1;
        control.optPlusFailureTimes();
        if (control.isOverMaxFailureTimes()) {
            control.optFreezeAuth();
            fragment = RealNameErrorFragment.newErrorInstance(authMode, 2, null);
        } else {
            fragment = RealNameErrorFragment.newErrorInstance(authMode, 1, errorMessage);
        }
        // One save after both the count update and any freeze records both changes together.
        control.save(context);

        showFragment(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wa_sdk_fragment_real_name_auth, container, false);
        bindViews(root);
        return root;
    }

    /**
     * Back, agreement and submit are routed by view id. "Next time" leaves only in two cases:
     * login mode with the login tip enabled finishes with the arguments, and payment mode with the
     * payment check enabled cancels. In every other case the click has no effect.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Back
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackPressed();
        }

        // 查看协议
        else if (R.id.iv_real_name_agreement_and_privacy_policy == id) {
            openAgreementPage();
        }

        // Submit
        else if (R.id.btn_real_name_auth_submit_auth == id) {
            submitAuth();
        }

        // Next time
        else if (R.id.btn_real_name_auth_next_time == id) {
            if (realNameType1 == 1) {
                if (CNProtectChecker.isEnableRealNameLoginTip(realNameType2)) {
                    finishWithResult();
                    return;
                }
            } else if (realNameType1 == 2) {
                if (CNProtectChecker.isEnableRealNamePayment(realNameType2)) {
                    setResultCode(Activity.RESULT_CANCELED);  //　取消支付
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Login mode leaves only when not forced. Payment mode leaves as cancelled only when the
     * payment check is enabled. Any other mode finishes without setting a result. In the remaining
     * cases back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (realNameType1 == 1) {
            if (!CNProtectChecker.isEnableRealNameLoginForce(realNameType2)) {
                finishWithResult();
                return;
            }
        } else if (realNameType1 == 2) {
            if (CNProtectChecker.isEnableRealNamePayment(realNameType2)) {
                setResultCode(Activity.RESULT_CANCELED);  //　取消支付
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lockBackForForcedAuth();  // 若需要强制实名，则锁住后退
    }

    /**
     * The arguments supply the mode keys, login platform and token read later, and they are echoed
     * back in the result intent.
     */
    public static RealNameAuthFragment newInstance(Bundle args) {
        RealNameAuthFragment fragment = new RealNameAuthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the network call off the main thread and reports through onPostExecute.
     */
    private class RealNameAuthTask extends AsyncTask<String, Object, WAResult> {
        @Override
        protected WAResult doInBackground(String... params) {
            // Fewer than four parameters returns code 400 without sending a request.
            if (params != null && params.length >= 4) {
                String idcard = params[0];
                String name = params[1];
                String loginType = params[2];
                String token = params[3];

                // 计算sign
                StringBuilder signStr = new StringBuilder();
                // The sign is an MD5 of the plain concatenation of appId, appKey, SDK version,
                // clientId, platform, token, name and ID, in that order. Changing the order
                // changes the sign.
                signStr.append(WASdkProperties.getInstance().getSdkAppId())
                        .append(WASdkProperties.getInstance().getSdkAppKey())
                        .append(WASdkVersion.SDK_VER)
                        .append(WASdkProperties.getInstance().getClientId())
                        .append(loginType)
                        .append(token)
                        .append(name)
                        .append(idcard);

                String sign = null;
                try {
                    // If MD5 is unavailable, sign stays null and the request still proceeds.
                    sign = WAUtil.getMD5Hex(signStr.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(SdkConstants.logTag, "RealNameAuth--Get sign string failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(SdkConstants.logTag, "RealNameAuth--sign:" + sign);

                // TreeMap keeps the form fields sorted by key name.
                Map<String, String> data = new TreeMap<String, String>();
                data.put("appId", WASdkProperties.getInstance().getSdkAppId());
                data.put("clientId", WASdkProperties.getInstance().getClientId());
                data.put("os", WASdkProperties.getInstance().getOS());
                data.put("sdkVer", WASdkVersion.SDK_VER);
                data.put("bindType", String.valueOf(WASdkProperties.getInstance().getLoginFlowType()));
                data.put("platform", loginType);
                data.put("ghwToken", token);
                data.put("realName", name);
                data.put("idCard", idcard);
                data.put("osign", sign);

                WAResult userResult = new WAResult<String>();
                try {
                    String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() +
                            "/v3/real_name_authentication.do";
                    HttpResult<String> httpResult = HttpRequest.httpPostRequest(
                            SdkConstants.logTag, // Log tag
                            url,
                            data);

                    String responseText = httpResult.getResponseData();
                    //　接口请求成功
                    if (200 == httpResult.getResponseCode()) {
                        JSONObject dataObj = new JSONObject(responseText);
                        int rtnCode = dataObj.optInt("code");
                        String rtnMessage = dataObj.optString("msg");

                        userResult.setCode(rtnCode);
                        if (200 == rtnCode) {
                            rtnMessage = TextUtils.isEmpty(rtnMessage) ? "成功" : rtnMessage;
                            userResult.setMessage(rtnMessage);
                            userResult.setData(responseText);
                        }
                        // 失败
                        else {
                            rtnMessage = TextUtils.isEmpty(rtnMessage) ? "请求错误：" + rtnCode : rtnMessage;
                            userResult.setMessage(rtnMessage);
                            userResult.setData(responseText);
                        }
                    }
                    //　接口请求错误
                    else {
                        // On other HTTP codes the body is still parsed as JSON, but no data is
                        // set. A non-JSON body throws and ends in the 400 branch below.
                        JSONObject dataObj = new JSONObject(responseText);
                        int rtnCode = dataObj.optInt("code");
                        String rtnMessage = dataObj.optString("msg");

                        userResult.setCode(rtnCode);
                        rtnMessage = TextUtils.isEmpty(rtnMessage) ? "请求错误：" + rtnCode :
                                rtnMessage;
                        userResult.setMessage(rtnMessage);
                    }
                } catch (Exception e) {
                    // Any failure here, including JSON parsing, becomes code 400 with the
                    // exception text as the message.
                    userResult.setCode(400);
                    userResult.setMessage("请求异常：" + e.toString());
                    LogUtil.e(SdkConstants.logTag,
                            "WASdkLogin--error: " + LogUtil.getStackTrace(e));
                }
                return userResult;
            } else {
                LogUtil.e(SdkConstants.logTag, "RealNameAuth--Real name auth error: parameter error!");
                final WAResult result = new WAResult(400, "Parameter error");
                return result;
            }
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            // A cancelled task, or one whose fragment is no longer attached, leaves the view
            // untouched.
            if (isCancelled() || getActivity() == null) {
                return;
            }

            // A null result goes through handleAuthError, so it counts as a failed attempt.
            if (result == null) {
                handleAuthError(null);
                return;
            }

            int errCode = result.getCode();
            // Codes 200, 4068 and 4069 take the accepted path. For 4068 and 4069, only login mode
            // is diverted to the error screen (errorType 3, carrying the code); other modes
            // continue to the success handling.
            if (errCode == 200
                    || errCode == 4068
                    || errCode == 4069) {
                if (errCode == 4068
                        || errCode == 4069) {
                    if (realNameType1 == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_real_name_error_mesage", result.getMessage());
                        bundle.putInt("extra_real_name_error_type", 3);
                        bundle.putInt("extra_real_name_error_code", errCode);
                        bundle.putInt("authType", realNameType1);
                        showFragment(RealNameErrorFragment.newInstance(bundle));

                        return;
                    }
                }

                // Each session value is saved only if its key is present, so absent fields leave
                // earlier stored values untouched.
                WALoginSession session = new WALoginSession(getActivity());
                try {
                    JSONObject obj = new JSONObject((String) result.getData());
                    if (obj.has("userRealNameStatus")) {
                        int status = obj.optInt("userRealNameStatus");
                        session.saveRealNameStatus(status);
                    }
                    // 真实年龄、防沉迷状态
                    if (obj.has("age")) {
                        int age = obj.optInt("age");
                        session.saveAge(age);
                    }

                    if (obj.has("gameAddiction")) {
                        int status = obj.optInt("gameAddiction");
                        session.saveGameAddiction(status);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                // The login data is written into the fragment's own arguments bundle, which then
                // becomes the result extras; with no arguments, the result intent is empty.
                Bundle bundle = getArguments();
                if (bundle != null) {
                    bundle.putParcelable("extra_login_result_data", session.getLoginData());
                    intent.putExtras(bundle);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // Any other code counts as a failed attempt, with the server message shown.
                handleAuthError(result.getMessage());
            }
        }
    }
}
