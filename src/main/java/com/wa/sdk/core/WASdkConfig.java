/*
 * Built empty from a version string and filled through addComponent as the parser meets component
 * tags; both map levels are TreeMaps, so platforms and modules come out in sorted name order.
 */
package com.wa.sdk.core;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A parsed component config file: its version and its components by platform, then module.
 */
public class WASdkConfig {

    private final String version;
    private final Map<String, SortedMap<String, WAComponent>> supportedComponents = new TreeMap<>();

    public WASdkConfig(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the live map itself, so changes made by callers change this config.
     */
    public Map<String, SortedMap<String, WAComponent>> getSupportedComponents() {
        return supportedComponents;
    }

    /**
     * A later component with the same platform and module replaces the earlier one; a null
     * platform or module makes the TreeMap throw NullPointerException.
     */
    void addComponent(WAComponent component) {
        SortedMap<String, WAComponent> modules = supportedComponents.get(component.getPlaf());
        if (modules == null) {
            modules = new TreeMap<>();
            supportedComponents.put(component.getPlaf(), modules);
        }
        modules.put(component.getModule(), component);
    }
}
