package com.wa.sdk.core;

import com.wa.sdk.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the implementation of a platform's module: the class that the component config names,
 * created once and kept.
 */
public final class WAComponentFactory {

    private static final String TAG = "WA_INTERFACE_5.3.0";

    private static final Map<String, Object> sComponents = new HashMap<>();

    /**
     * The component for platform and module, or null (with a log line) when none is registered or
     * its class can't be created.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T createComponent(String platform, String module) {
        WAComponent component = WASdkProperties.getInstance().getComponent(platform, module);
        if (component == null) {
            LogUtil.w(TAG, "WAComponentFactory", "no component registered for " + platform + "/" + module);
            return null;
        }
        Object instance = sComponents.get(component.getClassName());
        if (instance == null) {
            try {
                instance = Class.forName(component.getClassName()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                LogUtil.e(TAG, "WAComponentFactory", "can't create " + component.getClassName()
                        + " for " + platform + "/" + module + ": " + e);
                return null;
            }
            sComponents.put(component.getClassName(), instance);
        }
        return (T) instance;
    }
}
