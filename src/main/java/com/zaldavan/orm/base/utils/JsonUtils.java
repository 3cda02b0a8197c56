package com.zaldavan.orm.base.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads JSON values without throwing: a missing object or key gives "", 0 or false.
 */
public class JsonUtils {

    public static String getString(JSONObject obj, String key) {
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) return "";
        return obj.optString(key, "");
    }

    public static int getInt(JSONObject obj, String key) {
        return obj == null || key == null ? 0 : obj.optInt(key, 0);
    }

    public static long getLong(JSONObject obj, String key) {
        return obj == null || key == null ? 0 : obj.optLong(key, 0);
    }

    public static boolean getBoolean(JSONObject obj, String key) {
        return obj != null && key != null && obj.optBoolean(key, false);
    }

    /**
     * The top-level keys of a JSON object text; nested objects and arrays stay as JSON objects.
     */
    public static Map<String, Object> parseJSON2Map(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.get(key));
            }
        } catch (Exception e) {
            logger.e(e);
        }
        return map;
    }
}
