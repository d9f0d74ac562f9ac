/*
 * Runs a Google account sign-in through an activity result and turns the returned account into a
 * login result. signIn registers a result handler under this class's request code, then launches
 * the sign-in screen. When the result arrives, the handler checks the account and its ID token and
 * stores the profile in loggedInUser. It then either reports straight back (auto-login) or records
 * tracking events and passes the platform id and token to the WA user component through
 * loginToServer. getGoogleAccountInfo later reads the stored profile, and signOut acts on the
 * client built by the last startSignInIntent.
 */
package com.wa.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin {
    /**
     * The same code registers the handler in signIn and launches the sign-in screen in
     * startSignInIntent, which ties the result to that handler.
     */
    private static final int requestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleLogin.toRequestCode();

    /**
     * Set only by startSignInIntent, so it stays null until a sign-in has been launched; signOut
     * checks it for that reason.
     */
    private GoogleSignInClient googleClient;
    /**
     * Filled only on a sign-in with an account and a non-empty ID token; while it is null,
     * getGoogleAccountInfo reports an error.
     */
    private WAUser loggedInUser = null;

    private GoogleLogin() {
    }

    /**
     * The JVM creates the single instance when getInstance first touches this holder class, so no
     * explicit locking is needed.
     */
    private abstract static class InstanceHolder {
        private static final GoogleLogin instance = new GoogleLogin();
    }

    public static GoogleLogin getInstance() {
        return GoogleLogin.InstanceHolder.instance;
    }

    /**
     * Does nothing when no sign-in has been started in this process, because the client is only
     * created when the sign-in screen is launched.
     */
    public void signOut() {
        if (googleClient != null) {
            googleClient.signOut();
        }
    }

    /**
     * When isAutoLogin is true, every tracking call and the server login are skipped and the raw
     * Google result goes to the callback; sdkKey is only handed on to the server login.
     */
    public void signIn(final Activity context, boolean isAutoLogin, final WACallback callback, final String sdkKey) {
        WACallbackManager callbackManager = WACallbackManager.getInstance();
        // The handler is registered before the intent is launched so it is already in place when
        // the result comes back; it returns true in every branch.
        callbackManager.registerCallbackImpl(requestCode, (resultCode, data) -> {
            // Any result code other than RESULT_OK, for example the user backing out, ends here
            // with error code 400 and, for a manual login, a "-100" tracking entry.
            if (resultCode != Activity.RESULT_OK) {
                if (!isAutoLogin) {
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(context, "GOOGLE", "-100");
                }
                LogUtil.e(LogTag.TAG, "Google SignIn Result Code Not OK - " + resultCode);
                if (callback != null) {
                    callback.onError(400, "Google SignIn result code is not ok - " + resultCode, null, null);
                }
                return true;
            }
            final boolean isAutologin = isAutoLogin;
            // The account is delivered asynchronously, so the outcome is reported from the
            // listeners below rather than from this handler.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                @Override
                public void onSuccess(GoogleSignInAccount account) {
                    WALoginResult result = new WALoginResult();
                    // An account with no underlying Account object, or an ID token that is null or
                    // empty, yields code 400 and leaves loggedInUser unchanged.
                    if (account.getAccount() == null) {
                        result.setCode(400);
                        result.setMessage("GoogleLogin failed--Get account failed");
                    } else {
                        String userId = account.getId();
                        String idToken = account.getIdToken();
                        if (idToken == null) {
                            result.setCode(400);
                            result.setMessage("GoogleLogin failed: token is null");
                        } else if ("".equals(idToken)) {
                            result.setCode(400);
                            result.setMessage("GoogleLogin failed: token is null");
                        } else {
                            // Only this branch produces code 200 and replaces loggedInUser with
                            // the new profile.
                            result.setCode(200);
                            result.setMessage("GoogleLogin success");
                            result.setPlatformUserId(userId);
                            result.setPlatformToken(idToken);
                            // The display name, not the Google id, goes into the result's userId;
                            // the id itself goes into platformUserId.
                            result.setUserId(account.getDisplayName());
                            //保存用户信息
                            loggedInUser = new WAUser();
                            loggedInUser.setId(userId);
                            loggedInUser.setPlatform("GOOGLE");
                            loggedInUser.setName(account.getDisplayName());
                            Uri photoUri = account.getPhotoUrl();
                            // A missing photo becomes "".
                            loggedInUser.setPicture(photoUri == null ? "" : photoUri.toString());
                        }
                    }

                    // For auto-login the callback always receives onSuccess with status 200, even
                    // when the result carries 400, so the caller has to read the result's own
                    // code.
                    if (isAutologin) {
                        if (callback != null) {
                            callback.onSuccess(200, "Login google account success\"", result);
                        }
                    } else {
                        // A failed manual login posts a "-1" tracking entry with the failure
                        // message and stops before any server call.
                        if (result.getCode() != 200) {
                            LoginTrack.getInstance().ghwPostThirdPartyLogin(context, "GOOGLE", "-1", result.getMessage());
                            if (callback != null) {
                                callback.onError(result.getCode(), result.getMessage(), null, null);
                            }
                            return;
                        }
                        String logtag = "200";
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(context, "GOOGLE", logtag);
                        // Wrapping the caller's callback in GoogleLoginCallback means the caller
                        // finally sees the server's answer, not the Google result.
                        loginToServer("GOOGLE", result.getPlatformUserId(), result.getPlatformToken(), sdkKey, new GoogleLoginCallback(GoogleLogin.this, callback));
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A task failure is tracked only for manual logins, but the callback is told
                    // with code 400 in both modes.
                    if (!isAutologin) {
                        String des = "login onFailure:" + (e == null ? null : e.getMessage());
                        String logtag = "-1";
                        LoginTrack.getInstance().ghwPostThirdPartyLogin(context, "GOOGLE", logtag, des);
                    }

                    if (callback != null) {
                        callback.onError(400, e.getMessage(), null, null);
                    }
                }
            });
            return true;
        });
        // The initiation event is posted after the handler is registered and before the screen
        // opens, so it is recorded even if the launch then stops for a missing resource.
        if (!isAutoLogin) {
            LoginTrack.getInstance().ghwInitiatedPlatformLogin(context, "GOOGLE");
        }
        startSignInIntent(context, callback);
    }

    /**
     * Builds a fresh client on each call, asking for id, email, profile and an ID token for the
     * server client id read from the app's string resources.
     */
    private void startSignInIntent(Activity context, WACallback callback) {
        GoogleSignInOptions gso;
        int resId = context.getResources().getIdentifier("google_server_client_id", "string",
                context.getPackageName());
        // getIdentifier returns 0 when no such resource exists; the sign-in screen is then never
        // shown, so the handler registered in signIn is not triggered by this attempt.
        if (resId == 0) {
            if (callback != null) {
                callback.onError(400, "string resource named \"google_server_client_id\" not found", null, null);
            }
            return;
        }

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .requestIdToken(context.getString(resId))
                .build();

        // Kept so that signOut acts on the same client that launched this sign-in.
        googleClient = GoogleSignIn.getClient(context, gso);
        Intent signInIntent = googleClient.getSignInIntent();
        context.startActivityForResult(signInIntent, requestCode);
    }

    /**
     * Answers synchronously from the stored profile; a null callback makes this call do nothing.
     */
    public void getGoogleAccountInfo(final WACallback callback) {
        if (callback != null) {
            if (loggedInUser == null) {
                callback.onError(400, "Not login by google account.", null, null);
            } else {
                callback.onSuccess(200, "Get google account info success", loggedInUser);
            }
        }
    }

    private void loginToServer(String platform, String platformId, String platformToken, String sdkKey, WACallback callback) {
        // The user component is looked up by name at runtime; if the factory returns null, the
        // callback gets a 400 error and no login request is made.
        WAIUser waUser = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (waUser == null) {
            notifyError(callback, "Dependence of WA Sdk, you need integrate WA Sdk first");
            return;
        }
        // The extra argument is a small JSON object with googleNewAuth set to "Y"; if building it
        // throws, an empty string is sent instead.
        String newAuth = "";
        try {
            JSONObject params = new JSONObject();
            params.putOpt("googleNewAuth", "Y");
            newAuth = params.toString();
        } catch (JSONException e) {
            LogUtil.e(LogTag.TAG, "OldAuthLogin", LogUtil.getStackTrace(e));
        }
        waUser.loginWA(platform, platformId, platformToken, callback, sdkKey, newAuth);
    }

    /**
     * Logs the message and reports it with the fixed code 400.
     */
    private void notifyError(WACallback callback, String msg) {
        LogUtil.e(LogTag.TAG, "OldAuthLogin", msg);
        if (callback != null) {
            callback.onError(400, msg, null, null);
        }
    }
}
