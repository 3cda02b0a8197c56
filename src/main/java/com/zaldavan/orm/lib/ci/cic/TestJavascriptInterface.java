/*
 * Exposes one string slot to page JavaScript. Each set overload fills its missing arguments with
 * empty strings and ends in the four-argument form, which stores and logs the value. Both get
 * forms log and return it. None of the id arguments are read.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.webkit.JavascriptInterface;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.logger;

public class TestJavascriptInterface {

    private String value = "";

    @JavascriptInterface
    @NotProguard
    public String get() {
        return get("");
    }

    @JavascriptInterface
    @NotProguard
    public String get(String id) {
        logger.e(value);
        return value;
    }

    @JavascriptInterface
    @NotProguard
    public void set(String value) {
        set(value, "");
    }

    @JavascriptInterface
    @NotProguard
    public void set(String value, String id) {
        set(value, id, "");
    }

    @JavascriptInterface
    @NotProguard
    public void set(String value, String id, String id0) {
        set(value, id, id0, "");
    }

    @JavascriptInterface
    @NotProguard
    public void set(String value, String id, String id0, String id1) {
        this.value = value;
        logger.e(value);
    }
}
