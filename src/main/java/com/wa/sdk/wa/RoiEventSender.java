/*
 * When the online parameter allows it, fetches the current user's events that are waiting to be
 * sent, tracks each one locally through WATrackProxy and then reports the record ids back with a
 * status for each. Both requests retry on error after one second on the main looper. Each retry
 * counter is an instance field that is never reset, so every request type gets at most four
 * retries over the life of one instance. A failed JSON parse ends the flow without sending the
 * report.
 */
package com.wa.sdk.wa;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoiEventSender {
    /**
     * Counts retries of the fetch. It is incremented before the check, so values 1 through 4 retry
     * and reaching 5 stops.
     */
    private int sendRetryCount;

    private int callbackRetryCount;

    /**
     * An isOpenEventSend of 0 turns the whole feature off; any other value goes ahead.
     */
    public void checkAndSendEvent() {
        int isOpenEventSend = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenEventSend();
        if(isOpenEventSend == 0){
            LogUtil.d(SdkConstants.logTag,"RoiEvent", "function disable, isOpenEventSend:" + isOpenEventSend);
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", WASdkProperties.getInstance().getUserId());
        HashMap<String, Object> requestParams = HttpTask.getRequestParams(params, 0);
        new HttpTask("/v1/event/send/wait_send_event.do", requestParams, new WACallback() {

            @Override
            public void onSuccess(int code, String message, Object data) {
                handleResponse(code, message, (WAResult) data);
            }

            @Override
            public void onError(int code, String message, Object data, Throwable t) {
                retryCheckAndSend(code, message, (WAResult) data, t);
            }

            public void handleResponse(int code, String message, WAResult result) {
                try {
                    StringBuilder eventRecordIds = new StringBuilder();
                    StringBuilder status = new StringBuilder();
                    // The reply data must be a JSONObject with a "data" array. If the array is
                    // missing, a JSONException jumps to the catch below, and no report is sent.
                    JSONObject jsonObject = (JSONObject)result.getData();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for(int i =0; i < jsonArray.length(); i++) {
                        WAEvent.Builder builder = new WAEvent.Builder();
                        JSONObject jsonEvent = jsonArray.getJSONObject(i);
                        builder.setDefaultEventName(jsonEvent.optString("eventName"));
                        // optLong gives 0 when the id is missing, and that 0 is still reported.
                        long eventRecordId = jsonEvent.optLong("eventRecordId");
                        // A separator is added before every id except the first, kept in step for
                        // both lists. For ids 11 and 12 this gives "11,12" and status "1,1".
                        if (!TextUtils.isEmpty(eventRecordIds.toString())) {
                            eventRecordIds.append(",");
                            status.append(",");
                        }
                        eventRecordIds.append(eventRecordId);
                        JSONObject jsonParams = jsonEvent.optJSONObject("eventParams");
                        if(jsonParams != null){
                            // -1 marks a missing price, so only prices other than -1 are added to
                            // the event.
                            double price = jsonParams.optDouble("price", -1);
                            String currencyType = jsonParams.optString("currencyType");
                            if(price != -1){
                                builder.addDefaultEventValue("price", price);
                            }
                            if(!TextUtils.isEmpty(currencyType)){
                                builder.addDefaultEventValue("currencyType", currencyType);
                            }
                        }
                        WATrackProxy.trackEvent(WASdkProperties.getInstance().getApplicationContext(), builder.build());
                        // Status 1 is appended once the event has been handed to trackEvent.
                        status.append(1);
                    }
                    // An empty array leaves both strings empty, and sendEventCallback then sends
                    // nothing.
                    sendEventCallback(eventRecordIds.toString(), status.toString());
                } catch (JSONException e) {
                    LogUtil.e(SdkConstants.logTag,"RoiEvent", "checkAndSendEvent Json ParseError:" + LogUtil.getStackTrace(e));
                }
            }

            public void retryCheckAndSend(final int code, final String msg, final WAResult result, Throwable t) {
                // The retry runs one second later on the main thread and repeats the full fetch
                // with fresh parameters.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    sendRetryCount++;
                    if(sendRetryCount < 5){
                        LogUtil.v(SdkConstants.logTag,"RoiEvent", "checkAndSendEvent start retry, last request error:" + code + ", " + msg);
                        checkAndSendEvent();
                    }
                }, 1000);
            }


            @Override
            public void onCancel() {
            }
        }).execute();
    }

    /**
     * Sends the comma-joined ids and statuses and does nothing unless both strings are non-empty.
     */
    private void sendEventCallback(String eventRecordId, String status) {
        if(!TextUtils.isEmpty(eventRecordId) && !TextUtils.isEmpty(status)) {
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("eventRecordId", eventRecordId);
            params.put("status", status);
            HashMap<String, Object> requestParams = HttpTask.getRequestParams(params, 2);
            new HttpTask("/v1/event/send/send_event_callback.do", requestParams, new WACallback() {

                @Override
                public void onSuccess(int code, String message, Object data) {
                    onResponse(code, message, (WAResult) data);
                }

                @Override
                public void onError(int code, String message, Object data, Throwable t) {
                    retrySendEventCallback(code, message, (WAResult) data, t);
                }

                // A successful report needs no further action.
                public void onResponse(int code, String message, WAResult result) {
                }

                public void retrySendEventCallback(final int code, final String msg, final WAResult result, Throwable t) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // A separate counter from the fetch retries, with the same limit of four
                        // retries. Each retry resends the same id and status strings.
                        callbackRetryCount++;
                        if(callbackRetryCount < 5){
                            LogUtil.v(SdkConstants.logTag,"RoiEvent", "sendEventCallback start retry, last request error:" + code + ", " + msg);
                            sendEventCallback(eventRecordId, status);
                        }
                    }, 1000);
                }


                @Override
                public void onCancel() {
                }
            }).execute();
        }
    }

}
