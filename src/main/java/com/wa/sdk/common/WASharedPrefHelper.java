/*
 * Thin wrapper over one SharedPreferences file, opened by name in private mode or as the app's
 * default file. The getters pass straight through with the caller's default. Each save or remove
 * builds its own editor and commits it, so two saves are two separate disk writes.
 */
package com.wa.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wa.sdk.core.WASdkProperties;

import java.util.Map;

/**
 * One SharedPreferences file: getters take a default, and each save or remove is written at once
 * and tells whether it was.
 */
public class WASharedPrefHelper {

    private final SharedPreferences mPreferences;

    private WASharedPrefHelper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static WASharedPrefHelper newInstance(Context context, String name) {
        return new WASharedPrefHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * The app's default preferences, reached through the SDK's application context.
     */
    public static WASharedPrefHelper newDefaultInstance() {
        // WASdkProperties must already hold the application context; otherwise the lookup gets no
        // context to open preferences with.
        return new WASharedPrefHelper(PreferenceManager.getDefaultSharedPreferences(
                WASdkProperties.getInstance().getApplicationContext()));
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public boolean saveString(String key, String value) {
        // commit writes synchronously on the calling thread and returns true only when the write
        // reached storage, which is the boolean every save returns.
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean saveInt(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    public boolean saveLong(String key, long value) {
        return mPreferences.edit().putLong(key, value).commit();
    }

    public boolean saveBoolean(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean remove(String key) {
        // Removing a key that is not there still commits and normally returns true.
        return mPreferences.edit().remove(key).commit();
    }
}
