/*
 * Tab header view for the logcat tab. It inflates its layout into itself when constructed and
 * keeps the title TextView, so setTitle can take either text or a string resource.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wa.sdk.wa.widget.TabItemView;

public class LogcatTabView extends TabItemView {

    private TextView titleView;

    public LogcatTabView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.wa_sdk_layout_logcat_tab, this);
        titleView = findViewById(R.id.wa_sdk_tv_logcat_tab_title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }
}
