package com.zaldavan.orm.lib.ci.cic;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.lang.reflect.Constructor;

/**
 * A registered plugin: how to build it, and the page's JavaScript object for it, one function
 * per page method, each calling the dispatcher c_p.x that CIPScript defines.
 */
@NotProguard
public class CIPluginObj {
    public Constructor<?> jobject;
    public String jclass;
    private String name;
    private final StringBuilder methods = new StringBuilder();

    public CIPluginObj(Constructor<?> constructor) {
        jobject = constructor;
    }

    public void oneObjectBegin(String pluginName) {
        name = pluginName;
        methods.setLength(0);
    }

    public void addMethod(String method) {
        methods.append(name).append('.').append(method).append("=function(){return c_p.x('").append(name)
                .append("','").append(method).append("',c_p_j(arguments));};");
    }

    /**
     * Appends window.<name> (kept when the page made it first, so its callbacks stay) and its
     * functions.
     */
    public void oneObjectOver(StringBuffer script) {
        script.append("window.").append(name).append("=window.").append(name).append("||{};").append(methods);
    }
}
