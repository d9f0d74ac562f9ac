package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest (the SDK can't be had here). It answers on the
 * main thread, from a stand-in Facebook where nobody has sent a game request: "me/apprequests"
 * lists none; any other path has no answer (a null JSON object).
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;

    private GraphRequest(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback);
    }

    public void executeAsync() {
        JSONObject json = "me/apprequests".equals(graphPath)
                ? new JSONObject(Collections.singletonMap("data", new JSONArray())) : null;
        GraphResponse response = new GraphResponse(json);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
