package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracking server's routes (stand-in, see SdkServer): `<track base>/v3.do` keeps every event
 * it receives, in order; and the SDK server's ROI routes, which hand a user the events waiting to
 * be tracked by the app, then drop those the app reports as sent.
 */
public final class TrackRoutes {

    private static final List<JSONObject> EVENTS = new ArrayList<>();
    /** The ROI events waiting for the app, by record id. */
    private static final Map<Long, JSONObject> WAITING = new LinkedHashMap<>();
    private static long lastRecordId;

    private TrackRoutes() {
    }

    static void register() {
        SdkServer.trackRoute("/v3.do", request -> {
            JSONObject event = new JSONObject(request.body);
            synchronized (EVENTS) {
                EVENTS.add(event);
            }
            return SdkServer.answer(200, "ok");
        });
        SdkServer.sdkRoute("/v1/event/send/wait_send_event.do", request -> {
            JSONArray data = new JSONArray();
            synchronized (WAITING) {
                for (JSONObject event : WAITING.values()) {
                    if (event.getString("userId").equals(request.param("userId"))) {
                        data.put(event);
                    }
                }
            }
            return SdkServer.answer(200, "ok").put("data", data);
        });
        SdkServer.sdkRoute("/v1/event/send/send_event_callback.do", request -> {
            String[] ids = request.param("eventRecordId").split(",");
            String[] status = request.param("status").split(",");
            if (ids.length != status.length) {
                return SdkServer.answer(400, "eventRecordId and status differ in length");
            }
            synchronized (WAITING) {
                for (int i = 0; i < ids.length; i++) {
                    if ("1".equals(status[i].trim())) {
                        WAITING.remove(Long.parseLong(ids[i].trim()));
                    }
                }
            }
            return SdkServer.answer(200, "ok");
        });
    }

    /** The events the tracking server received, oldest first. */
    public static List<JSONObject> receivedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /**
     * Keeps an event (e.g. a payment made outside the app) for the user's app to track; returns
     * its record id.
     */
    public static long addWaitingEvent(String userId, String eventName, double price, String currencyType) throws Exception {
        JSONObject params = new JSONObject().put("price", price).put("currencyType", currencyType);
        synchronized (WAITING) {
            long recordId = ++lastRecordId;
            WAITING.put(recordId, new JSONObject().put("userId", userId).put("eventName", eventName)
                    .put("eventRecordId", recordId).put("eventParams", params));
            return recordId;
        }
    }

    /** The record ids of the user's events that the app hasn't reported as sent. */
    public static List<Long> waitingEventIds(String userId) {
        List<Long> ids = new ArrayList<>();
        synchronized (WAITING) {
            for (Map.Entry<Long, JSONObject> entry : WAITING.entrySet()) {
                if (entry.getValue().optString("userId").equals(userId)) {
                    ids.add(entry.getKey());
                }
            }
        }
        return ids;
    }
}
