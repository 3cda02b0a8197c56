/*
 * Lets page JavaScript hand messages to Java: addMessage stores each message under its call id in
 * a static synchronized map shared by every instance.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JBrideJavascriptInterface {

    public static Map<String, String> messageMap = Collections.synchronizedMap(new HashMap<String, String>());

    private WebView webView = null;

    public JBrideJavascriptInterface(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    @NotProguard
    public void addMessage(String callId, String msg) {
        // A repeated call id replaces the earlier message.
        messageMap.put(callId, msg);
    }

}
