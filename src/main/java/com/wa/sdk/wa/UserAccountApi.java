/*
 * Sends account deletion, deletion revocation and identity check requests as HttpTask calls. Each
 * request builds an ordered parameter map, passes it through HttpTask.getRequestParams, and runs
 * the task with a CallbackWrapper. The wrapper forwards cancel and error events to the caller's
 * callback, while each request supplies its own success handling. The deletion request also turns
 * its JSON response into a WADeleteResult. If its error is one the login manager can resolve by
 * refreshing the token, it retries itself after the refresh.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.user.UserLoginManager;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public abstract class UserAccountApi {

    /**
     * Every wrapped callback may be null. Each forward checks for null, so a null callback just
     * drops the event.
     */
    private abstract static class CallbackWrapper implements WACallback {

        private final WACallback callback;

        public CallbackWrapper(WACallback callback) {
            this.callback = callback;
        }

        public void forwardError(int errorCode, String errorMsg, WAResult data, Throwable e) {
            if (callback != null) {
                callback.onError(errorCode, errorMsg, data, e);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onError(int i, String s, Object o, Throwable throwable) {
            // The error payload is cast to WAResult, so it must be a WAResult or null.
            forwardError(i, s, (WAResult) o, throwable);
        }
    }

    public static void revokeDeletion(String userId, WACallback callback) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Only the user id is sent. No session token is added for revocation.
        map.put("userId", userId);
        HashMap<String, Object> requestParams = HttpTask.getRequestParams(map);
        new HttpTask("/v1/game/user/delete_revocation.do", requestParams, new CallbackWrapper(callback) {
            @Override
            public void onSuccess(int i, String s, Object o) {
                forwardSuccess(i, s, (WAResult) o);
            }

            public void forwardSuccess(int i, String s, WAResult o) {
                if (callback != null) {
                    callback.onSuccess(i, s, o);
                }
            }
        }).execute();
    }

    public static void applyDeletion(String userId, WACallback callback) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        WALoginSession loginSession = WASdkLogin.getInstance().getLoginSession();
        // The session token and the user id are both sent. The user id comes from the caller, not
        // from the session.
        map.put("ghwToken", loginSession.getToken());
        map.put("userId", userId);
        HashMap<String, Object> requestParams = HttpTask.getRequestParams(map);
        new HttpTask("/v2/game/user/delete_apply.do", requestParams, new CallbackWrapper(callback) {

            @Override
            public void onSuccess(int i, String s, Object o) {
                forwardSuccess(i, s, (WAResult) o);
            }

            @Override
            public void onError(int i, String s, Object o, Throwable throwable) {
                forwardError(i, s, (WAResult) o, throwable);
            }

            public void forwardSuccess(int i, String s, WAResult o) {
                // The response data must be a JSONObject. optString returns an empty string for a
                // missing key, so an absent "apply_date" or "delete_date" becomes "" instead of
                // failing.
                JSONObject data = (JSONObject) o.getData();
                String applyTime = data.optString("apply_date");
                String thisTime = data.optString("delete_date");
                if (callback != null) {
                    callback.onSuccess(i, s, new WADeleteResult(applyTime, thisTime));
                }
            }

            @Override
            public void forwardError(int errorCode, String errorMsg, WAResult data, Throwable e) {
                UserLoginManager instance = WASdkLogin.getInstance();
                // When refreshToken returns true, it has taken over the error. The retry lambda
                // repeats the same request with the same user id and callback, and nothing more is
                // reported here.
                if (instance.refreshToken(errorCode, callback, () -> {
                    applyDeletion(userId, callback);
                })) {
                    return;
                }
                // The caller's callback takes a WADeleteResult, so the plain result is not handed
                // on.
                super.forwardError(errorCode, errorMsg, null, e);
            }
        }).execute();
    }

    public static void checkIdentity(String realName, String idCard, WACallback callback) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        WALoginSession loginSession = WASdkLogin.getInstance().getLoginSession();
        map.put("ghwToken", loginSession.getToken());
        // Unlike applyDeletion, both the token and the user id come from the current login
        // session.
        map.put("userId", loginSession.getUserId());
        map.put("realName", realName);
        map.put("idCard", idCard);
        HashMap<String, Object> requestParams = HttpTask.getRequestParams(map);
        new HttpTask("/v1/game/user/identity_check.do", requestParams, new CallbackWrapper(callback) {
            @Override
            public void onSuccess(int i, String s, Object o) {
                forwardSuccess(i, s, (WAResult) o);
            }

            public void forwardSuccess(int i, String s, WAResult o) {
                if (callback != null) {
                    callback.onSuccess(i, s, o);
                }
            }
        }).execute();
    }
}
