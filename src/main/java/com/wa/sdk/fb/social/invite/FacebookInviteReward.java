/*
 * Links Facebook invitations to the WA common module, which records invites and grants rewards.
 * The two public login-gated methods first run the inherited ensureLoggedIn, then look up the
 * common component through WAComponentFactory and delegate to it. Errors and cancels go to the
 * caller's callback when one is given. Claiming an install reward first checks a per-user boolean
 * in the "wa_sdk_config" preferences. If the flag is unset, it queries the user's game requests
 * and sends the IDs of invite-type requests, comma-joined with the access token, to the common
 * module.
 */
package com.wa.sdk.fb.social.invite;

import android.app.Activity;

import com.facebook.AccessToken;
import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.fb.FacebookBase;
import com.wa.sdk.fb.LogTag;
import com.wa.sdk.fb.social.FacebookGameRequestQuery;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInviteReward extends FacebookBase {
    /**
     * The friend IDs reach the common module as one comma-separated string, and a null or empty
     * collection becomes "". The callback may be null; each branch checks before calling it.
     */
    public void createInviteRecord(final String userId, final Collection friendIds, final WACallback inviteCallback) {
        ensureLoggedIn(null, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult data) {
                // The component is looked up again on every call. A null result is reported to the
                // caller as error 400 without contacting the common module.
                WAICommon common = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
                if(common == null) {
                    LogUtil.e("WA_INTERFACE_5.0.0", "WA common module not supported");
                    if(null != inviteCallback) {
                        inviteCallback.onError(400, "Create invite reward error: WA common module not supported", null, null);
                    }
                    return;
                }
                common.createInviteRecord("FACEBOOK", userId, joinCollection(friendIds), inviteCallback);
            }

            @Override
            public void onError(int code, String error, WAResult data, Throwable throwable) {
                if(null != inviteCallback) {
                    inviteCallback.onError(code, error, data, throwable);
                }
            }

            @Override
            public void onCancel() {
                if(null != inviteCallback) {
                    inviteCallback.onCancel();
                }
            }
        });
    }

    /**
     * Only after a successful login does this move on to the preference check and game-request
     * query; login errors and cancels are passed through unchanged.
     */
    public void claimInstallReward(final Activity activity, final WACallback rewardCallback) {
        ensureLoggedIn(null, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult data) {
                queryInstallReward(activity, rewardCallback);
            }

            @Override
            public void onError(int code, String error, WAResult data, Throwable throwable) {
                if(null != rewardCallback) {
                    rewardCallback.onError(code, error, data, throwable);
                }
            }

            @Override
            public void onCancel() {
                if(null != rewardCallback) {
                    rewardCallback.onCancel();
                }
            }
        });
    }

    /**
     * Unlike the other two public methods, this one does not wait for a Facebook login before
     * delegating.
     */
    public void grantInviteEventReward(String eventId, WACallback callback) {
        WAICommon common = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        if(common == null) {
            LogUtil.e("WA_INTERFACE_5.0.0", "WA common module not supported");
            if(null != callback) {
                callback.onError(400, "Create invite reward error: WA common module not supported", null, null);
            }
            return;
        }
        common.inviteEventReward("FACEBOOK", eventId, callback);
    }

    /**
     * This is reached only from claimInstallReward's login-success path, where the current access
     * token supplies the user ID for both the preference key and the reward request.
     */
    private void queryInstallReward(final Activity activity, final WACallback queryCallback) {
        final WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(activity, "wa_sdk_config");
        final AccessToken token = AccessToken.getCurrentAccessToken();
        final String spKey = getInviteRewardSpKey(token.getUserId());
        // A stored true means the work was already done, so the caller gets 200 with null data and
        // no network query runs.
        boolean status = prefHelper.getBoolean(spKey, false);
        if(status) {
            LogUtil.i(LogTag.TAG, "WAFBInviteReward-- Facebook invite install reward has been sent to server.");
            if(null != queryCallback) {
                queryCallback.onSuccess(200, "Facebook invite install reward has been sent to server.", null);
            }
            return;
        }

        FacebookGameRequestQuery gameRequestQuery = new FacebookGameRequestQuery();
        gameRequestQuery.query(activity, "", new WACallback<WAFBGameRequestResult>() {
            @Override
            public void onSuccess(int code, String message, WAFBGameRequestResult data) {
                List<WAFBGameRequestData> requests = data.getRequests();
                if(requests != null && !requests.isEmpty()) {
                    List<String> inviters = new ArrayList<>();
                    for (WAFBGameRequestData entry : requests) {
                        // An entry counts only if its data is non-empty JSON whose actionType is
                        // "invite". For example, {"actionType":"invite"} adds the request's ID,
                        // {"actionType":"gift"} is skipped, and text that fails to parse is
                        // silently ignored.
                        if(StringUtil.isEmpty(entry.getData())) {
                            continue;
                        }

                        try {
                            JSONObject json = new JSONObject(entry.getData());
                            String actionType = json.optString("actionType");
                            if("invite".equals(actionType)) {
                                inviters.add(entry.getId());
                            }
                        } catch (JSONException je) {
                        }
                    }

                    WAICommon common = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
                    if(common == null) {
                        LogUtil.e("WA_INTERFACE_5.0.0", "WA common module not supported");
                        if(null != queryCallback) {
                            queryCallback.onError(400, "Create invite reward error: WA common module not supported", null, null);
                        }
                        return;
                    }

                    // This call is made even when every request was filtered out, in which case an
                    // empty ID string is sent. The return keeps the "nobody invited" branch from
                    // also running, and the preference flag is not written on this path.
                    common.inviteInstallReward("FACEBOOK", token.getUserId(), token.getToken(), joinCollection(inviters), queryCallback);
                    return;
                }

                // Nobody invited you.
                if(null != queryCallback) {
                    WAResult wr = new WAResult<>(200, "Nobody invite you!");
                    queryCallback.onSuccess(200, "Nobody invite you!", wr);
                }
                // The flag is stored only when the query returned no requests at all, so later
                // calls for this user skip the query.
                prefHelper.saveBoolean(spKey, true);
            }

            @Override
            public void onError(int code, String error, WAFBGameRequestResult data, Throwable throwable) {
                if(null != queryCallback) {
                    // The query's result object is dropped and null is forwarded as data, because
                    // the caller's callback is not typed to that result.
                    queryCallback.onError(code, error, null, throwable);
                }
            }

            @Override
            public void onCancel() {
                if(null != queryCallback) {
                    queryCallback.onCancel();
                }
            }
        });
    }

    /**
     * Elements are cast to String while iterating. A trailing comma is appended after each element
     * and the last one is then removed, so ["a","b"] becomes "a,b," and then "a,b".
     */
    private String joinCollection(Collection collection) {
        if(null == collection || collection.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String str : (Collection<String>) collection) {
            builder.append(str).append(",");
        }

        if(builder.length() > 0) {
            builder.deleteCharAt(builder.lastIndexOf(","));
        }

        return builder.toString();
    }

    /**
     * The key comes from the common module so it matches the key that module uses for the same
     * user. When the module is unavailable, an empty key is returned after logging.
     */
    private String getInviteRewardSpKey(String userId) {
        WAICommon common = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        if(common == null) {
            LogUtil.e("WA_INTERFACE_5.0.0", "WA common module not supported");
            return "";
        }

        return common.getInviteRewardStatusSPKey("FACEBOOK", userId);
    }
}
