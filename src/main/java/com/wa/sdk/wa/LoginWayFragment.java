/*
 * Shows a list of login methods and starts the one the user taps. onCreate collects the components
 * of the USR module and fills the adapter from cached login types, or queries them when the cache
 * is empty, with the progress bar shown meanwhile. populateLoginWays keeps only GUEST and the
 * types whose platform has a matching component. A tap is accepted only after the agreement
 * checkbox is checked. It then opens account login or runs the QQ, WeChat or guest login, and each
 * of these sets an activity result carrying the login result before it finishes the flow or moves
 * to real-name authentication or mobile binding. bindViews also turns the agreement label into
 * clickable links to three policy pages.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.csc.WAICsc;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.common.utils.SpanUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginWayFragment
        extends BaseFragment {

    /**
     * Created in onCreate, which the fragment lifecycle runs before onCreateView, so it already
     * exists when bindViews attaches it to the list.
     */
    private LoginWayAdapter loginWayAdapter;
    /**
     * Stays null until bindViews runs. Every query callback checks it for null because the query
     * may finish before or after the view exists.
     */
    private ProgressBar progressBar;
    /**
     * Keyed by the names of the USR module's components. populateLoginWays only tests keys here,
     * to decide which login platforms to list.
     */
    private final Map platformComponents = new HashMap();
    /**
     * True while the login-type query is running, so a view created during the query still shows
     * the progress bar.
     */
    private boolean loading = false;
    /**
     * Mirrors the agreement checkbox and is kept in the fragment rather than the view, so
     * bindViews can restore the checkbox state when the view is recreated.
     */
    private boolean agreementChecked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_login_way, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WASdkProperties environment = WASdkProperties.getInstance();
        Map objects = environment.getComponentsByModule("USR");
        // This must happen before populateLoginWays runs below, because that method filters login
        // types by these keys.
        this.platformComponents.putAll(objects);

        this.loginWayAdapter = new LoginWayAdapter(getActivity()); // 初始化LoginWayAdapter
        Collection loginTypeData = WASdkLogin.getInstance().getLoginTypeData();
        // With cached types the list is filled at once. Otherwise the types are queried and the
        // list is filled in the success callback.
        if (loginTypeData.isEmpty()){
            this.loading = true;
            // onCreateView has normally not run yet here, so progressBar is usually null. In that
            // case the loading flag makes bindViews show the bar later.
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            WASdkLogin.getInstance().queryLoginType(new  WACallback<WASdkLoginTypeResult>(){

                @Override
                public void onSuccess(int code, String message, WASdkLoginTypeResult result) {
                    LoginWayFragment.this.loading = false;
                    if (LoginWayFragment.this.progressBar != null) {
                        LoginWayFragment.this.progressBar.setVisibility(View.GONE);
                    };
                    // populateLoginWays returns early on a null collection, so a result with no
                    // data leaves the list empty.
                    populateLoginWays(result.getData());
                }

                @Override
                public void onError(int code, String message, WASdkLoginTypeResult result, Throwable throwable) {
                    LoginWayFragment.this.loading = false;
                    if (LoginWayFragment.this.progressBar != null) {
                        LoginWayFragment.this.progressBar.setVisibility(View.GONE);
                    };
                    // On failure the list stays empty and only a toast is shown. The screen stays
                    // open, so the user can still go back or contact customer service.
                    LoginWayFragment.this.dismissProgress();
                    LoginWayFragment.this.showToast(R.string.wa_sdk_load_login_method_error);
                }

                @Override
                public void onCancel() {
                    LoginWayFragment.this.loading = false;
                    if (LoginWayFragment.this.progressBar != null) {
                        LoginWayFragment.this.progressBar.setVisibility(View.GONE);
                    };
                    LoginWayFragment.this.dismissProgress();
                    // Cancelling the query ends the whole flow with result code 0.
                    LoginWayFragment.this.setResultCode(0);
                    LoginWayFragment.this.finishFlow();
                }
            });
        }else {
            populateLoginWays(loginTypeData);
        }
}



    private void openCustomerService() {
        WACscProxy.openAiHelpV2();
    }

    @Override
    public void onClick(View view) {
        // The back button closes the flow with result code 0, and the customer-service button
        // opens the help page. Any other view id is ignored.
        int id = view.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            close();
        } else if (R.id.ibtn_cn_user_customer_service == id) {
            openCustomerService();
        }
    }

    private void loginWithQq() {
        // Cancelling the loading dialog only records result code 0. Nothing in this listener stops
        // the login request.
        showLoading(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                LoginWayFragment.this.setResultCode(0);
            }
        });
        Bundle fragmentArguments = this.getArguments();
        String extInfo;
        // extInfo falls back to an empty string when there are no arguments or the key is absent,
        // so the login call never receives null from here.
        if (fragmentArguments != null) {
            extInfo = fragmentArguments.getString("extra_ext_info", "");
        } else {
            extInfo = "";
        }

        WAUserProxy.login(this.getActivity(), "QQ", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                LoginWayFragment.this.hideLoading();
                // getArguments returns the fragment's own bundle, so the result and real-name
                // extras written below go into it and are passed on to RealNameAuthFragment.
                Bundle arguments = LoginWayFragment.this.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }

                (new WALoginSession(LoginWayFragment.this.getActivity())).resetWAUserName();
                arguments.putParcelable("extra_login_result_data", result);
                Intent intent = new Intent();
                intent.putExtras(arguments);
                // -1 is Activity.RESULT_OK. The success result is set before the next screen is
                // chosen, so it stands even when real-name authentication follows.
                LoginWayFragment.this.setResult(-1, intent);
                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                // loginRna and the user's real-name status together decide whether verification is
                // required. The next fragment receives type_2 = loginRna and type_1 = 1.
                if (CNProtectChecker.isShowRealNameLogin(loginRna, result.getUserRealNameStatus())) {
                    arguments.putInt("extra_real_name_type_2", loginRna);
                    arguments.putInt("extra_real_name_type_1", 1);
                    LoginWayFragment.this.navigateTo(RealNameAuthFragment.newInstance(arguments));
                } else {
                    LoginWayFragment.this.finishFlow();
                }
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                LoginWayFragment.this.hideLoading();
                // A null result is replaced so the error code and message can still be sent back
                // to the caller.
                if (result == null) {
                    result = new WALoginResult();
                }
                result.setCode(code);
                result.setMessage(message);
                Bundle arguments = LoginWayFragment.this.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }

                arguments.putParcelable("extra_login_result_data", result);
                Intent intent = new Intent();
                intent.putExtras(arguments);
                // 1 equals Activity.RESULT_FIRST_USER and marks a failed login.
                LoginWayFragment.this.setResult(1, intent);
                // -402 shows a network-error toast, 4068 and 4069 show the server message in a
                // dialog, and any other code shows a generic failure toast. Every failure then
                // finishes the flow.
                if (code == -402) {
                    LoginWayFragment.this.showToast(R.string.wa_sdk_network_error);
                } else if (code != 4068 && code != 4069) {
                    LoginWayFragment.this.showToast(R.string.wa_sdk_login_faild);
                } else {
                    LoginWayFragment.this.showMessageDialog(message);
                }

                LoginWayFragment.this.finishFlow();
            }

            @Override
            public void onCancel() {
                LoginWayFragment.this.hideLoading();
                // A cancelled QQ login records result code 0 but does not finish the flow, so the
                // user can choose another method.
                LoginWayFragment.this.setResultCode(0);
            }
        }, extInfo);
    }

    /**
     * Follows loginWithQq step for step, differing only in the platform name "WECHAT" passed to
     * WAUserProxy.login.
     */
    private void loginWithWechat() {
        showLoading(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                LoginWayFragment.this.setResultCode(0);
            }
        });
        Bundle fragmentArguments = this.getArguments();
        String extInfo;
        if (fragmentArguments != null) {
            extInfo = fragmentArguments.getString("extra_ext_info", "");
        } else {
            extInfo = "";
        }

        WAUserProxy.login(this.getActivity(), "WECHAT", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                LoginWayFragment.this.hideLoading();
                Bundle arguments = LoginWayFragment.this.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }

                (new WALoginSession(LoginWayFragment.this.getActivity())).resetWAUserName();
                arguments.putParcelable("extra_login_result_data", result);
                Intent intent = new Intent();
                intent.putExtras(arguments);
                // As in the QQ path, RESULT_OK is set before choosing between real-name
                // authentication and finishing.
                LoginWayFragment.this.setResult(-1, intent);
                int loginRna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(loginRna, result.getUserRealNameStatus())) {
                    arguments.putInt("extra_real_name_type_2", loginRna);
                    arguments.putInt("extra_real_name_type_1", 1);
                    LoginWayFragment.this.navigateTo(RealNameAuthFragment.newInstance(arguments));
                } else {
                    LoginWayFragment.this.finishFlow();
                }
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                LoginWayFragment.this.hideLoading();
                if (result == null) {
                    result = new WALoginResult();
                }
                result.setCode(code);
                result.setMessage(message);
                Bundle arguments = LoginWayFragment.this.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }

                arguments.putParcelable("extra_login_result_data", result);
                Intent intent = new Intent();
                intent.putExtras(arguments);
                LoginWayFragment.this.setResult(1, intent);
                // Same error mapping as QQ: -402 gives a network toast, 4068 and 4069 give a
                // message dialog, anything else gives a generic toast, and the flow then finishes.
                if (code == -402) {
                    LoginWayFragment.this.showToast(R.string.wa_sdk_network_error);
                } else if (code != 4068 && code != 4069) {
                    LoginWayFragment.this.showToast(R.string.wa_sdk_login_faild);
                } else {
                    LoginWayFragment.this.showMessageDialog(message);
                }

                LoginWayFragment.this.finishFlow();
            }

            @Override
            public void onCancel() {
                LoginWayFragment.this.hideLoading();
                // Cancel leaves the fragment open with result code 0, exactly as in the QQ path.
                LoginWayFragment.this.setResultCode(0);
            }
        }, extInfo);
    }

    private  void loginAsGuest(){
        this.showLoading(this.getString(R.string.wa_sdk_logining), false, false, null);
        Bundle fragmentArguments = this.getArguments();
        String extInfo;
        if (fragmentArguments != null) {
            extInfo = fragmentArguments.getString("extra_ext_info", "");
        } else {
            extInfo = "";
        }

        // Guest login goes through WAUserDao rather than WAUserProxy, passing GUEST with two empty
        // strings and the ext info.
        WAUserDao.getInstance().loginWA("GUEST", "", "", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                LoginWayFragment.this.hideLoading();
                // The user name is reset through the DAO's own login session rather than through a
                // new WALoginSession, as the QQ and WeChat paths do.
                WAUserDao.getInstance().getLoginSession().resetWAUserName();
                Intent intent = new Intent();
                Bundle arguments = LoginWayFragment.this.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }

                arguments.putParcelable("extra_login_result_data", result);
                intent.putExtras(arguments);
                LoginWayFragment.this.setResult(-1, intent);
                BoundAccountManager boundAccountManager = new BoundAccountManager();
                // Bound accounts are refreshed after every successful guest login, before any
                // navigation.
                boundAccountManager.refreshBoundAccounts();
                WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
                int guestLoginBindAlert = clientParameter.getGuestLoginBindAlert();
                int loginRna;
                // When guestLoginBindAlert is 0, the mobile check is skipped and only real-name
                // rules apply. For any other value, a guest whose isBindMobile is false goes to
                // mobile binding. For example, an alert of 1 with no bound mobile navigates to the
                // fragment built by BindMobileIntents.createArguments.
                if (guestLoginBindAlert == 0) {
                    loginRna = clientParameter.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, result.getUserRealNameStatus())) {
                        arguments.putInt("extra_real_name_type_2", loginRna);
                        arguments.putInt("extra_real_name_type_1", 1);
                        LoginWayFragment.this.navigateTo(RealNameAuthFragment.newInstance(arguments));
                    } else {
                        LoginWayFragment.this.finishFlow();
                    }
                } else if (result.isBindMobile()) {
                    loginRna = clientParameter.getLoginRna();
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, result.getUserRealNameStatus())) {
                        arguments.putInt("extra_real_name_type_2", loginRna);
                        arguments.putInt("extra_real_name_type_1", 1);
                        LoginWayFragment.this.navigateTo(RealNameAuthFragment.newInstance(arguments));
                    } else {
                        LoginWayFragment.this.finishFlow();
                    }
                } else {
                    LoginWayFragment.this.navigateTo(BindMobileIntents.createArguments(arguments));
                }

            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                LoginWayFragment.this.hideLoading();
                // -402 shows a network toast, 4057 and 4058 show a tip dialog, 4068 and 4069 show
                // a message dialog, and 4036 shows a username/password toast. Any other code shows
                // a generic failure toast.
                if (code == -402) {
                    LoginWayFragment.this.showToast(R.string.wa_sdk_network_error);
                } else if (code != 4057 && code != 4058) {
                    if (code != 4068 && code != 4069) {
                        if (code == 4036) {
                            LoginWayFragment.this.showToast(R.string.wa_sdk_login_username_password_error);
                        } else {
                            LoginWayFragment.this.showToast(R.string.wa_sdk_login_faild);
                        }
                    } else {
                        LoginWayFragment.this.showMessageDialog(message);
                    }
                } else {
                    LoginWayFragment.this.showTipDialog(message);
                }

                Intent intent = new Intent();
                if (result == null) {
                    result = new WALoginResult();
                }

                result.setCode(code);
                result.setMessage(message);
                // Unlike the QQ and WeChat error paths, this intent carries only the login result
                // and not the fragment arguments.
                intent.putExtra("extra_login_result_data", result);
                LoginWayFragment.this.setResult(1, intent);
                LoginWayFragment.this.finishFlow();
            }

            @Override
            public void onCancel() {
                // Unlike the QQ and WeChat paths, a cancelled guest login shows a toast and ends
                // the whole flow.
                LoginWayFragment.this.hideLoading();
                LoginWayFragment.this.showToast(R.string.wa_sdk_login_cancel);
                LoginWayFragment.this.setResultCode(0);
                LoginWayFragment.this.finishFlow();
            }
        }, extInfo);
    }

    @Override
    public void close() {
        // The flow ends with result code 0, set after the base close and before finish.
        super.close();
        setResultCode(0);
        finish();
    }



    public static LoginWayFragment newInstance(Bundle bundle) {
        LoginWayFragment fragment = new LoginWayFragment();
        // With a null bundle no arguments are set, and the login methods then fall back to an
        // empty ext info.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }


    private void bindViews(View root) {
        ImageButton backButton = root.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);
        ImageButton serviceButton = root.findViewById(R.id.ibtn_cn_user_customer_service);
        serviceButton.setImageResource(R.drawable.wa_sdk_customer_service);
        serviceButton.setOnClickListener(this);
        View titleView = root.findViewById(R.id.tv_cn_user_titlebar_title);
        titleView.setVisibility(View.GONE);
        ImageView logoView = root.findViewById(R.id.iv_cn_user_titlebar_logo);
        logoView.setVisibility(View.VISIBLE);
        logoView.setImageResource(R.drawable.wa_sdk_ic_cn_logo);
        TextView agreementText = root.findViewById(R.id.tv_agreement);
        ListView loginWayList = root.findViewById(R.id.lv_login_way);
        // The adapter was created in onCreate, so the list is bound to the same instance that
        // populateLoginWays fills.
        loginWayList.setAdapter(this.loginWayAdapter);
        loginWayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap does nothing when the item or its platform is empty. When the agreement is
                // unchecked, it only shows a reminder toast.
                WASdkLoginType loginWay = loginWayAdapter.getItem(position);
                if (loginWay != null) {
                    String loginPlatform = loginWay.getPlatform();
                    if (!StringUtil.isEmpty(loginPlatform)) {
                        if (!LoginWayFragment.this.agreementChecked) {
                            LoginWayFragment.this.showToast(R.string.wa_sdk_cn_please_agree_agreements_first);
                        } else {
                                // Names without a case do nothing. ACCOUNT, listed under the
                                // WINGA component by populateLoginWays, opens the account login.
                                switch(loginPlatform) {
                                    case "ACCOUNT":
                                    case "WINGA":
                                        // 启动WINGA账号登录
                                        AccountLoginFragment fragment = AccountLoginFragment.newInstance(LoginWayFragment.this.getArguments());
                                        LoginWayFragment.this.navigateTo(fragment);
                                        break;
                                    case "QQ":
                                        // 启动QQ登录流程
                                        LoginWayFragment.this.loginWithQq();
                                        break;
                                    case "GUEST":
                                        // 启动游客模式登录
                                        LoginWayFragment.this.loginAsGuest();
                                        break;
                                    case "WECHAT":
                                        // 启动微信登录流程
                                        LoginWayFragment.this.loginWithWechat();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
            }
        });
        this.progressBar = root.findViewById(R.id.pb_login_loading);
        // This restores the progress state for a query that started before the view existed or is
        // still running.
        this.progressBar.setVisibility(this.loading ? View.VISIBLE : View.GONE);
        CheckBox agreementCheckBox = root.findViewById(R.id.cb_agreement);
        // This restores the remembered agreement state when the view is recreated.
        agreementCheckBox.setChecked(this.agreementChecked);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginWayFragment.this.agreementChecked = isChecked;
            }
        });
        // LinkMovementMethod is needed for the click spans built below to receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = agreementText.getText();
        // The label's existing text becomes a span that calls performClick on the checkbox. That
        // toggles the box and fires its change listener, which updates agreementChecked.
        SpanUtils.with(agreementText).append(text).setClickSpan(agreementText.getCurrentTextColor(), false, new View.OnClickListener() {
            public void onClick(View v) {
                agreementCheckBox.performClick();
            }
        }).append("《" + this.getString(R.string.wa_sdk_cn_user_agreements) + "》").setClickSpan(-16776961, true, new View.OnClickListener() {
            public void onClick(View v) {
                // A non-empty policy URL stored in the wa_sdk_config preferences takes priority,
                // and the SDK property is the fallback. The same rule applies to all three links.
                String onlineUrl = WASharedPrefHelper.newInstance(LoginWayFragment.this.getContext(), "wa_sdk_config").getString("online_user_policy_url", "");
                String url = TextUtils.isEmpty(onlineUrl) ? WASdkProperties.getInstance().getProperty("cn_user_policy_url") : onlineUrl;
                LoginWayFragment.this.openPolicyWebDialog(R.string.wa_sdk_cn_user_agreements, url);
            }
        }).append("、").append("《" + this.getString(R.string.wa_sdk_cn_privacy_agreements) + "》").setClickSpan(-16776961, true, new View.OnClickListener() {
            public void onClick(View v) {
                String onlineUrl = WASharedPrefHelper.newInstance(LoginWayFragment.this.getContext(), "wa_sdk_config").getString("online_privacy_and_cookie_policy", "");
                String url = TextUtils.isEmpty(onlineUrl) ? WASdkProperties.getInstance().getProperty("cn_privacy_url") : onlineUrl;
                LoginWayFragment.this.openPolicyWebDialog(R.string.wa_sdk_cn_privacy_agreements, url);
            }
        }).append("和").append("《" + this.getString(R.string.wa_sdk_cn_child_privacy_agreements) + "》").setClickSpan(-16776961, true, new View.OnClickListener() {
            public void onClick(View v) {
                String onlineUrl = WASharedPrefHelper.newInstance(LoginWayFragment.this.getContext(), "wa_sdk_config").getString("online_child_policy_url", "");
                String url = TextUtils.isEmpty(onlineUrl) ? WASdkProperties.getInstance().getProperty("cn_child_privacy_url") : onlineUrl;
                LoginWayFragment.this.openPolicyWebDialog(R.string.wa_sdk_cn_child_privacy_agreements, url);
            }
        }).create();
        // This runs last, so the service button's visibility reflects the online parameters
        // current at view creation.
        this.updateKefuButton(serviceButton);
    }

    private void openPolicyWebDialog(int titleResId, String url) {
        LogUtil.d(SdkConstants.logTag, "openPolicyWebDialog:" + url);
        Context context = this.getContext();
        // Nothing opens when the fragment has no context or the URL is empty. The values are
        // logged instead.
        if (context != null && !TextUtils.isEmpty(url)) {
            WebDialog webDialog = new WebDialog(context);
            webDialog.setCallback(null);
            webDialog.showPage(this.getString(titleResId), url);
        } else {
            LogUtil.e(SdkConstants.logTag, "Context:" + context + " url:" + url);
        }

    }

    /**
     * Appends to whatever the adapter already holds and does not clear it first.
     */
    private void populateLoginWays(Collection loginWays) {
        if (loginWays == null) {
            return;
        }
        Iterator iterator = loginWays.iterator();
        while(iterator.hasNext()) {
            WASdkLoginType loginType = (WASdkLoginType)iterator.next();
            String platform = loginType.getPlatform();
            // ACCOUNT is renamed only for the component lookup, and the adapter still receives the
            // unchanged type. For example, ACCOUNT is listed only when platformComponents contains
            // a WINGA key.
            if ("ACCOUNT".equals(platform)) {
                platform = "WINGA";
            }

            // Guest login is always offered; other platforms need their component
            if (!"GUEST".equals(loginType.getPlatform()) && !this.platformComponents.containsKey(platform)) {
                continue;
            }
            this.loginWayAdapter.addLoginWay(loginType, false);
        }
        // The adapter is notified once, after all types have been added.
        this.loginWayAdapter.notifyDataSetChanged();
    }

    private void updateKefuButton(ImageButton button) {
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        boolean isCscInitialized = csc != null;
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        boolean isServiceV2 = clientParameter.getIsOpenKefuV2() != 0;
        // The button is active only when the CSC component can be created and getIsOpenKefuV2 is
        // non-zero. Otherwise it is disabled and made INVISIBLE, which keeps its space in the
        // title bar.
        boolean enabled = isServiceV2 && isCscInitialized;
        if (enabled) {
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
            button.setVisibility(View.INVISIBLE);
        }

    }


}
