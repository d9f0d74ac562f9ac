package com.wa.sdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a class's fields by reflection: its own, private ones included, then its superclasses'.
 */
public class BeanRefUtil {

    /**
     * Every field of clazz and of its superclasses by name, static ones included; a subclass field
     * hides a superclass field of the same name.
     */
    public static Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isSynthetic() && !fields.containsKey(field.getName())) {
                    fields.put(field.getName(), field);
                }
            }
        }
        return fields;
    }

    /**
     * The values of bean's instance fields by name (static fields are left out).
     */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field field : getFields(bean.getClass()).values()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                values.put(field.getName(), field.get(bean));
            } catch (IllegalAccessException e) {
                LogUtil.e("WA_INTERFACE_5.3.0", "BeanRefUtil", "read field " + field.getName() + " failed: " + e);
            }
        }
        return values;
    }
}
