package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

/**
 * Binding callback: besides the result, it hears when the platform login starts and when the
 * platform's token is being bound.
 */
public interface WABindCallback extends WACallback<WABindResult> {

    void onLoginAccount(String platform);

    void onBindingAccount(String accessToken, String platform);
}
