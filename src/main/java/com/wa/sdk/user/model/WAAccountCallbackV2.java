/*
 * Callback for three kinds of account change: a new login result, a changed binding passed
 * together with a boolean forSwitch, and a real-name authentication result.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

public interface WAAccountCallbackV2 {

    void onLoginAccountChanged(WALoginResultV2 loginResult);

    void onBoundAccountChanged(boolean forSwitch, WABindResultV2 bindResult);

    void onRealNameAuthChanged(WAResult<WACertificationInfo> result);
}
