package com.wa.sdk.fb;

import android.app.Activity;

import com.facebook.AccessToken;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.user.WAIUser;

/**
 * Base of the Facebook features that need a signed-in Facebook user.
 */
public class FacebookBase {

    /**
     * Succeeds at once while a Facebook access token is current. Otherwise it makes one current
     * through the FACEBOOK user component's auto login, which gives the Facebook account alone (the
     * player's SDK login stays as it is), and reports that login's outcome.
     */
    protected void ensureLoggedIn(Activity activity, WACallback<WAResult> callback) {
        if (AccessToken.getCurrentAccessToken() != null) {
            callback.onSuccess(200, "Facebook user logged in", new WAResult<>(200, "Facebook user logged in"));
            return;
        }
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("FACEBOOK", "USR");
        if (user == null) {
            callback.onError(400, "Facebook login error: Facebook user module not supported", null, null);
            return;
        }
        user.login(activity, true, (WACallback) callback, null);
    }
}
