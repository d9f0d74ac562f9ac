/*
 * Walks the XML with a pull parser, creating the config at the wa-sdk tag and adding each later
 * component tag to it; the stream is closed in every case, on failure too.
 */
package com.wa.sdk.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a component config:
 * {@code <wa-sdk version="..."><component platform="WINGA" module="CORE" class="..."/>...</wa-sdk>}.
 */
public class WASdkConfigParser {

    public static WASdkConfig parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            WASdkConfig config = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Tags are matched by name at any depth; component tags before wa-sdk are dropped
                // because config is still null, and a second wa-sdk tag starts a new config,
                // dropping the components read so far.
                if ("wa-sdk".equals(parser.getName())) {
                    config = new WASdkConfig(parser.getAttributeValue(null, "version"));
                } else if ("component".equals(parser.getName()) && config != null) {
                    // A missing attribute comes through as null; a null platform or module then
                    // fails inside addComponent.
                    config.addComponent(new WAComponent(parser.getAttributeValue(null, "platform"),
                            parser.getAttributeValue(null, "module"), parser.getAttributeValue(null, "class")));
                }
            }
            // A document without a wa-sdk tag fails here instead of returning null.
            if (config == null) {
                throw new XmlPullParserException("no <wa-sdk> element");
            }
            return config;
        } finally {
            in.close();
        }
    }
}
