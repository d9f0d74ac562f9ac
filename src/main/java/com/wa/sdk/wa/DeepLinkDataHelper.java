/*
 * Stores deep-link data and pending report caches as JSON strings in one SharedPreferences file,
 * through static helpers only. Deep-link data sits under one prefix plus a key. Report caches sit
 * under another prefix followed by paramUrlKey and a data suffix, so they can be found by prefix
 * and split back apart. Maps are written with mapToJson and read back with jsonObjectToMap, so
 * every value comes back as a string.
 */
package com.wa.sdk.wa;

import android.text.TextUtils;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeepLinkDataHelper {
    private static final String SP_KEY_DEEP_LINK_DATA_PREFIX = "sp_key_af_deep_link_data_";
    private static final String SP_KEY_DEEP_LINK_UPLOAD_FLAG_PREFIX = "sp_key_deep_link_upload_flag_";
    private static final String SP_GLOBAL_NAME = "wa_sdk_deep_link_config";

    private static WASharedPrefHelper getPrefs() {
        // Each call creates a helper on the application context for the same named file.
        return WASharedPrefHelper.newInstance(WASdkProperties.getInstance().getApplicationContext(), SP_GLOBAL_NAME);
    }

    public static boolean hasDeepLinkData(String deepLinkKey) {
        // A missing entry reads as empty text and gives false; a stored empty object also gives
        // false because its length is 0.
        String savedJson = getPrefs().getString(SP_KEY_DEEP_LINK_DATA_PREFIX + deepLinkKey, "");
        if (!TextUtils.isEmpty(savedJson)) {
            try {
                // Stored text that is not valid JSON is logged and reported as no data.
                return new JSONObject(savedJson).length() > 0;
            } catch (JSONException e) {
                LogUtil.e(SdkConstants.logTag, "WADeepLinkDataHelper", "hasDeepLinkData " + deepLinkKey + " error: " + LogUtil.getStackTrace(e));
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isNeedReport(String paramUrlKey) {
        WASharedPrefHelper prefs = getPrefs();
        Map<String, ?> map = prefs.getAll();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            // The match is by prefix, so a paramUrlKey of "a" also finds entries saved for
            // paramUrlKey "ab".
            if (key.startsWith(SP_KEY_DEEP_LINK_UPLOAD_FLAG_PREFIX + paramUrlKey)) {
                LogUtil.d(SdkConstants.logTag, "WADeepLinkDataHelper", "isNeedReport find " + key);
                return true;
            }
        }
        return false;
    }

    /**
     * When parsing fails the object stays null and jsonObjectToMap returns an empty map, so
     * getDeepLinkData never returns null.
     */
    private static HashMap parseJsonToMap(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            LogUtil.e(SdkConstants.logTag, "WADeepLinkDataHelper", "jsonToMap error:" + LogUtil.getStackTrace(e));
        }
        return jsonObjectToMap(jsonObject);
    }

    public static HashMap readAllCacheReport(String paramUrlKey) {
        HashMap<String, HashMap> stringHashMap = new HashMap<>();
        WASharedPrefHelper prefs = getPrefs();
        Map<String, ?> map = prefs.getAll();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            if (key.startsWith(SP_KEY_DEEP_LINK_UPLOAD_FLAG_PREFIX + paramUrlKey)) {
                // The part of the key after prefix plus paramUrlKey becomes the map key. Saving
                // paramUrlKey "open" with data "123" therefore comes back under "123".
                String data = key.substring((SP_KEY_DEEP_LINK_UPLOAD_FLAG_PREFIX + paramUrlKey).length());
                String jsonOld = prefs.getString(key, "");
                stringHashMap.put(data, parseJsonToMap(prefs.getString(key, "")));
                LogUtil.d(SdkConstants.logTag, "WADeepLinkDataHelper", "readAllCacheReport find " + key + ": " + jsonOld);
            }
        }
        return stringHashMap;
    }

    public static HashMap getDeepLinkData(String deepLinkKey) {
        String savedJson = getPrefs().getString(SP_KEY_DEEP_LINK_DATA_PREFIX + deepLinkKey, "");
        return parseJsonToMap(savedJson);
    }

    public static void saveDeepLinkData(String deepLinkKey, HashMap paramHashMap) {
        // A null or empty map is not written, so any data already saved under that key stays as it
        // was.
        if (paramHashMap != null && !paramHashMap.isEmpty()) {
            JSONObject jsonObject = mapToJson(paramHashMap);
            getPrefs().saveString(SP_KEY_DEEP_LINK_DATA_PREFIX + deepLinkKey, jsonObject.toString());
            LogUtil.d(SdkConstants.logTag, "WADeepLinkDataHelper", "saveDeepLinkData " + deepLinkKey + " success: " + jsonObject);
        } else {
            LogUtil.w(SdkConstants.logTag, "WADeepLinkDataHelper", "saveDeepLinkData " + deepLinkKey + " failed, params is empty");
        }
    }

    public static void saveReportCache(String paramUrlKey, String data, HashMap paramHashMap) {
        WASharedPrefHelper prefs = getPrefs();
        JSONObject jsonObject = mapToJson(paramHashMap);
        String prefsKey = SP_KEY_DEEP_LINK_UPLOAD_FLAG_PREFIX + paramUrlKey + data;
        // The first save for a paramUrlKey and data pair is kept; later saves are ignored until
        // removeReportCache deletes the entry.
        if (prefs.contains(prefsKey)) {
            LogUtil.d(SdkConstants.logTag, "WADeepLinkDataHelper", "saveReportCache already own " + paramUrlKey + " " + data);
        } else {
            prefs.saveString(prefsKey, jsonObject.toString());
            LogUtil.d(SdkConstants.logTag, "WADeepLinkDataHelper", "saveReportCache " + paramUrlKey + " " + data + " : " + paramHashMap.toString());
        }
    }

    public static void removeReportCache(String paramUrlKey, String data) {
        // The key is built exactly as in saveReportCache, so the same paramUrlKey and data must be
        // passed.
        boolean remove = getPrefs().remove(SP_KEY_DEEP_LINK_UPLOAD_FLAG_PREFIX + paramUrlKey + data);
        LogUtil.d(SdkConstants.logTag, "WADeepLinkDataHelper", "removeReportCache " + paramUrlKey + " " + data + " result: " + remove);
    }

    private static JSONObject mapToJson(Map map) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (map != null && !map.isEmpty()) {
                Set keySet = map.keySet();
                for (Iterator it = keySet.iterator(); it.hasNext(); ) {
                    // Keys are cast to String; an exception stops the loop, is logged, and leaves
                    // the object with only the entries put so far.
                    String key = (String) it.next();
                    Object value = map.get(key);
                    jsonObject.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtil.e(SdkConstants.logTag, "WADeepLinkDataHelper", "mapToJson error:" + LogUtil.getStackTrace(e));
        }
        return jsonObject;
    }

    private static HashMap jsonObjectToMap(JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        if (jsonObject != null) {
            try {
                Iterator<String> keyIterator = jsonObject.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    // Values are read with optString, so a stored number 5 comes back as "5" and a
                    // nested object comes back as its JSON text.
                    String value = jsonObject.optString(key, "");
                    map.put(key, value);
                }
            } catch (Exception e) {
                LogUtil.e(SdkConstants.logTag, "WADeepLinkDataHelper", "jsonToMap error:" + LogUtil.getStackTrace(e));
            }
        }
        return map;
    }

}
