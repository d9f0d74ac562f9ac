/*
 * Callback told when the login account, the bound accounts or the real-name certification result
 * changes.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

public interface WAAccountCallback {

    void onLoginAccountChanged(WALoginResult loginResult);

    void onBoundAccountChanged(boolean forSwitch, WABindResult bindResult);

    void onRealNameAuthChanged(WAResult<WACertificationInfo> result);
}
