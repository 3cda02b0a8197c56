/*
 * Keeps one process-wide string map of configuration values. The first getInstance call creates
 * it, addKeyValue merges entries in, and getValue reads them back, returning null for unknown
 * keys.
 */
package com.zaldavan.orm.base;

import android.content.Context;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.util.HashMap;
import java.util.Map;

public class ConfFactory {

    private Context context;
    private static ConfFactory instance;
    private Map<String, String> values = new HashMap<>();

    private ConfFactory(Context context) {
        this.context = context;
    }

    @NotProguard
    public static ConfFactory getInstance(Context context) {
        // Only the first caller's context is stored; later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new ConfFactory(context);
        }
        return instance;
    }

    @NotProguard
    public void addKeyValue(Map<String, String> values) {
        // Null or empty maps are ignored; a duplicate key overwrites the earlier value.
        if (values != null && !values.isEmpty()) this.values.putAll(values);
    }

    @NotProguard
    public String getValue(String key) {
        return this.values.get(key);
    }

}
