/*
 * Shows a URL in a full-screen dialog with a title bar, a close button and a progress bar.
 * Construction inflates the layout, sizes the window to match its parent, binds and configures the
 * WebView, and installs an insets listener. That listener pushes the title bar clear of the status
 * bar or side insets. showPage then sets the title, starts the load and shows the dialog. Closing
 * dismisses the dialog and reports onCancel to the optional callback.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUiUtils;

public class WebDialog extends Dialog {
    private WebView webView;

    private TextView titleText;
    private LinearLayout titleBar;
    private ImageView closeButton;
    private ProgressBar progressBar;
    /**
     * Optional and settable after construction. Only the close button uses it, to report onCancel.
     */
    WACallback callback;

    public WebDialog(Context context) {
        this(context,R.style.WASdkCustomDialogTheme);
    }

    public WebDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    public void setCallback(WACallback callback){
        this.callback = callback;
    }

    private void initWindow(Context context) {
        setContentView(R.layout.wa_sdk_layout_web_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        bindViews();
        // From API 30, the window may lay out into the display cutout area, which matches the
        // full-screen insets handling below.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
        WAUiUtils.setInsetsFullScreen(getWindow(),(left, top, right, bottom) -> {
            // A top inset, such as an 80 px status bar, becomes the title bar's top margin. Only
            // when there is no top inset are left and right insets applied as horizontal padding.
            // If both occur, the side insets are ignored.
            if(top>0){
                LogUtil.w(SdkConstants.logTag,"WebDialog","set margin top:"+top);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                params.topMargin = top;
                titleBar.setLayoutParams(params);
            }else if(left>0||right>0){
                titleBar.setPadding(left,0,right,0);
            }
        });
    }

    private void bindViews() {
        titleBar = findViewById(R.id.wa_titlebar);
        titleText = findViewById(R.id.wa_ghgp_title_recharge);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView instead of being passed to
                // another app.
                view.loadUrl(url);
                return false;
            }
        });
        webView.setWebChromeClient((new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while progress is below 100 and hides at 100. Its value is still
                // updated on every call.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        }));
        // progressBar is only assigned below the chrome client. This works because progress
        // callbacks only start once showPage loads a URL, after construction has finished.
        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Dismissal comes first, so the callback sees the dialog already closed.
                if(callback!=null){
                    callback.onCancel();
                }
            }
        });
        progressBar = findViewById(R.id.pb_pay_progress);
        progressBar.setMax(100);
    }

    public static void open(Context context, String title, String url){
        // Builds the dialog and shows the page in one step, with no callback attached.
        new WebDialog(context).showPage(title,url);
    }

    /**
     * url is loaded in the web view. The title and URL are set before show(), so call this only on
     * a fully constructed dialog.
     */
    public void showPage(String title, String url) {
        titleText.setText(title);
        webView.loadUrl(url);
        show();
    }
}
