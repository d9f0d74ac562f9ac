package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A tracking event as the game and the SDK describe it: a default name, values and value, which
 * each tracking channel (WINGA, APPSFLYER, ...) may replace with its own, and the channels that
 * must not get it. Built with {@link Builder}.
 */
public class WAEvent {

    String defaultEventName;
    final Map<String, Object> defaultEventValues = new HashMap<>();
    private float defaultValue;
    private final Map<String, String> channelEventNames = new HashMap<>();
    private final Map<String, Map<String, Object>> channelEventValues = new HashMap<>();
    private final Set<String> disabledChannels = new HashSet<>();

    protected WAEvent() {
    }

    /**
     * Sends the event to every tracking channel it is enabled for.
     */
    public void track(Context context) {
        WATrackProxy.trackEvent(context, this);
    }

    public boolean isChannelEnabled(String channel) {
        return !disabledChannels.contains(channel);
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    /**
     * True when the channel has no name of its own and so gets the default name.
     */
    public boolean isDefaultEventName(String channel) {
        return !channelEventNames.containsKey(channel);
    }

    /**
     * The channel's own name, or the default name when it has none.
     */
    public String getChannelEventName(String channel) {
        return isDefaultEventName(channel) ? defaultEventName : channelEventNames.get(channel);
    }

    /**
     * Never null; the values go with every channel that has none of its own.
     */
    public Map<String, Object> getDefaultEventValues() {
        return defaultEventValues;
    }

    /**
     * The channel's own values, or null when it has none.
     */
    public Map<String, Object> getChannelEventValues(String channel) {
        return channelEventValues.get(channel);
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    /**
     * The event's value (e.g. a revenue) for the channel: the default value, as no channel has its
     * own.
     */
    public float getChannelValue(String channel) {
        return defaultValue;
    }

    public static class Builder {

        private final WAEvent event = new WAEvent();

        public Builder setDefaultEventName(String eventName) {
            event.defaultEventName = eventName;
            return this;
        }

        /**
         * Adds the entries to the default values; the map itself is not kept.
         */
        public Builder setDefaultEventValues(Map<String, Object> values) {
            if (null != values) {
                event.defaultEventValues.putAll(values);
            }
            return this;
        }

        public Builder addDefaultEventValue(String key, Object value) {
            event.defaultEventValues.put(key, value);
            return this;
        }

        public Builder setDefaultValue(float value) {
            event.defaultValue = value;
            return this;
        }

        public Builder setChannelEventName(String channel, String eventName) {
            event.channelEventNames.put(channel, eventName);
            return this;
        }

        public Builder setChannelEventValues(String channel, Map<String, Object> values) {
            event.channelEventValues.put(channel, values);
            return this;
        }

        public Builder disableChannel(String channel) {
            event.disabledChannels.add(channel);
            return this;
        }

        public WAEvent build() {
            return event;
        }
    }
}
