package com.wa.sdk.fb.social;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the Facebook game requests that a user has received, through the Graph API.
 */
public class FacebookGameRequestQuery {

    /**
     * An empty userId means the signed-in user. Each request keeps its id and its data string
     * ("" when it has none). Fails with -202 when no Facebook user is signed in.
     */
    public void query(Activity activity, String userId, final WACallback<WAFBGameRequestResult> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onError(-202, "Query game requests error: Facebook user not logged in", null, null);
            return;
        }
        String path = (StringUtil.isEmpty(userId) ? "me" : userId) + "/apprequests";
        GraphRequest.newGraphPathRequest(token, path, response -> {
            JSONObject json = response.getJSONObject();
            if (json == null) {
                callback.onError(400, "Query game requests error: no response for " + path, null, null);
                return;
            }
            WAFBGameRequestResult result = new WAFBGameRequestResult();
            result.setCode(200);
            result.setMessage("Query game requests success");
            JSONArray requests = json.optJSONArray("data");
            for (int i = 0; requests != null && i < requests.length(); i++) {
                JSONObject request = requests.optJSONObject(i);
                result.getRequests().add(new WAFBGameRequestData(request.optString("id"), request.optString("data")));
            }
            callback.onSuccess(200, result.getMessage(), result);
        }).executeAsync();
    }
}
