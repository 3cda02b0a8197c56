package com.zaldavan.orm.base.iapp;

/**
 * One AppStartItem declared by a plugin's annotation.
 */
public class AppStartItem {
    public String pluginName;
    public String clazz;
    public String uuid;

    @Override
    public String toString() {
        return "AppStartItem{pluginName=" + pluginName + ", clazz=" + clazz + ", uuid=" + uuid + "}";
    }
}
