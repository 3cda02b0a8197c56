/*
 * Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport), a crash-reporting
 * service: it keeps what the app sets and reports nowhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.webkit.WebView;

public class CrashReport {
    private static String userId;
    private static String appId;

    public static class UserStrategy {
        private String appChannel;
        private String appPackageName;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public void setAppPackageName(String packageName) {
            appPackageName = packageName;
        }
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy strategy) {
        appId = id;
    }

    /**
     * Always false and injects nothing, whereas Bugly's version installs the WebView monitor and
     * returns whether that worked.
     */
    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        return false;
    }
}
