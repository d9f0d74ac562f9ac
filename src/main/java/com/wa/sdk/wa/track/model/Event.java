/*
 * Builds one tracking event from a fixed set of fields with defaults and a free-form context map,
 * and hands itself to a TrackEventHandler for delivery through post(). toString first checks that
 * the event name and appId are non-empty, then turns the field map from BeanRefUtil into JSON,
 * recursing into nested maps and dropping the handler. formatOutput renders the same map as one
 * "key：value" line per field for display, without validating. addUserDefine and setEventOrder
 * return this, so calls can be chained before post or toString.
 */
package com.wa.sdk.wa.track.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.NamedTag;
import com.wa.sdk.wa.TrackEventHandler;
import com.wa.sdk.wa.SdkWrappedException;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.NetworkException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {


    private static final long serialVersionUID = 6846807934718750646L;

    /**
     * The "-1" and "_unknown" placeholders below go out as they are unless a setter replaces them.
     */
    protected String userId = "-1";
    protected String gameUserId = "-1";
    protected String appId;
    protected String serverId = "_unknown";
    protected String platform = "android";
    protected String deviceId = "_unknown";
    protected String fingerId = "_unknown";
    protected String sdkVersion = WASdkVersion.SDK_VER;
    protected String event;
    protected float value;
    protected String sessionId = "_unknown";
    protected String appSessionId = "_unknown";
    /**
     * Captured when the object is built, so it records creation time, not the time post() is
     * called.
     */
    protected long sdkTime = System.currentTimeMillis();

    protected String publishChannel = "";//发行渠道
    protected String eventOrder = "";//事件顺序号

    /**
     * Both constructors replace this null with a fresh HashMap, so addUserDefine never writes into
     * null.
     */
    protected Map<String, Object> context = null;

    /**
     * fromMap and formatOutput skip any TrackEventHandler value, which keeps this delivery handler
     * out of the rendered output.
     */
    private TrackEventHandler sender;

    public Event(String appId, TrackEventHandler sender, String eventName) {
        this.appId = appId;
        this.sdkVersion = WASdkVersion.SDK_VER;
        this.context = new HashMap<String, Object>();
        this.sender = sender;
        this.event = eventName;

    }

    /**
     * The sn argument becomes deviceId and replaces the "_unknown" default.
     */
    public Event(String appId, String sn, TrackEventHandler sender, String eventName, float value) {
        this.appId = appId;
        this.sdkVersion = WASdkVersion.SDK_VER;
        this.context = new HashMap<String, Object>();
        this.sender = sender;
        this.event = eventName;
        this.value = value;
        this.deviceId = sn;

    }

    /**
     * Converts a map to JSON key by key: null becomes "", TrackEventHandler values are skipped,
     * nested maps recurse, and anything else is put as is. Example: {a=null, b={c=1}} gives
     * {"a":"","b":{"c":1}}. A JSONException drops only that key. Nested maps are cast unchecked,
     * so their keys are assumed to be Strings.
     */
    private JSONObject fromMap(Map<String, Object> val) {
        Iterator<String> keys = val.keySet().iterator();
        JSONObject jo = new JSONObject();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = val.get(key);
            if (null == value) {
                try {
                    jo.put(key, "");
                } catch (JSONException ignored) {
                }
            } else if (value instanceof TrackEventHandler) {
                continue;
            } else if (value instanceof Map<?, ?>) {
                try {
                    jo.put(key, fromMap((Map<String, Object>) value));
                } catch (JSONException ignored) {
                }
            } else {
                try {
                    jo.put(key, value);
                } catch (JSONException ignored) {
                }
            }
        }
        return jo;
    }

    private String toJSON() {
        Map<String, Object> data = BeanRefUtil.getFieldValueMap(this);
        return this.fromMap(data).toString();
    }

    /**
     * Called only from toString, so a missing event name or appId surfaces as a thrown NamedTag
     * when the event is rendered.
     */
    private void validate() {
        if (StringUtil.isEmpty(this.event)) {
            throw new NamedTag("eventName must be not null");
        }
        if (StringUtil.isEmpty(this.appId)) {
            throw new NamedTag("appId must be not null");
        }


    }

    /**
     * A repeated key overwrites the earlier value in context.
     */
    public Event addUserDefine(String key, String obj) {
        this.context.put(key, obj);
        return this;
    }

    /**
     * A null map is ignored. Keys already present are overwritten by putAll.
     */
    public Event addUserDefine(Map<String, Object> obj) {
        if (null == obj)
            return this;

        this.context.putAll(obj);
        return this;
    }

    /**
     * Unlike toString this skips validate, so it also works on incomplete events. Keys starting
     * with "shadow$" are skipped, a null value prints the key with nothing after the full-width
     * colon, and map values are shown as JSON through fromMap.
     */
    public String formatOutput() {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> data = BeanRefUtil.getFieldValueMap(this);
        for (String key : data.keySet()) {
            if (key.startsWith("shadow$"))
                continue;
            Object obj = data.get(key);

            if (null == obj) {
                sb.append(key).append("：\n");
                continue;
            } else if (obj instanceof TrackEventHandler) {
                continue;
            } else if (obj instanceof Map<?, ?>) {
                sb.append(key).append("：").append(fromMap((Map<String, Object>) obj)).append("\n");
                continue;
            }
            sb.append(key).append("：").append(obj).append("\n");
        }

        return sb.toString();
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEvent() {
        return event;
    }

    public String getFingerId() {
        return fingerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getPublishChannel() {
        return publishChannel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public float getValue() {
        return value;
    }

    /**
     * The result and both checked exceptions come from the handler's process call. This method
     * adds no validation of its own.
     */
    public WAResult post() throws SdkWrappedException, NetworkException {
        return this.sender.process(this);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Event setEventOrder(String eventOrder) {
        this.eventOrder = eventOrder;
        return this;
    }

    public void setFingerId(String fingerId) {
        this.fingerId = fingerId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setPublishChannel(String publishChannel) {
        this.publishChannel = publishChannel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /*
     * SHOW AS JSON
     */
    @Override
    public String toString() {
        // Because validation runs here, string concatenation or logging of an Event with an empty
        // event name or appId throws instead of printing.
        this.validate();
        return this.toJSON();
    }
}
