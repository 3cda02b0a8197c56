package com.zaldavan.orm.base.iapp;

/**
 * One AppCheckItem declared by a plugin's annotation.
 */
public class AppCheckItem {
    public String pluginName;
    public String clazz;
    public String uuid;

    @Override
    public String toString() {
        return "AppCheckItem{pluginName=" + pluginName + ", clazz=" + clazz + ", uuid=" + uuid + "}";
    }
}
