package com.zaldavan.orm.base.iapp;

/**
 * One MainPageItem declared by a plugin's annotation.
 */
public class MainPageItem {
    public String pluginName;
    public String clazz;
    public String uuid;

    @Override
    public String toString() {
        return "MainPageItem{pluginName=" + pluginName + ", clazz=" + clazz + ", uuid=" + uuid + "}";
    }
}
