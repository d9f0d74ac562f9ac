package com.wa.sdk.cmp;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.common.model.WACallback;

/**
 * The consent management component: asks the user for data-use consent and keeps the answer.
 */
public abstract class WAICmp {

    public abstract void initialize(Activity activity);

    /**
     * 打开隐私同意设置界面
     */
    public abstract void showPreferences(FragmentActivity activity);

    /**
     * 是否需要提供隐私同意设置；结果为 Boolean
     */
    public abstract void checkPreferences(WACallback<Boolean> callback);
}
