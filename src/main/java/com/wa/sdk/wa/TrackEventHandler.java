/*
 * Base type for handlers that turn a tracking Event into a WAResult. setTag writes a static field,
 * so every handler shares one tag.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.model.Event;

import java.io.Serializable;

public abstract class TrackEventHandler implements Serializable {
    protected static String tag = "";

    public void setTag(String tag) {
        TrackEventHandler.tag = tag;
    }

    public abstract WAResult process(Event event) throws SdkWrappedException, NetworkException;
}
