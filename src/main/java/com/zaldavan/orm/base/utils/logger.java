/*
 * Wraps android.util.Log under the tag "orm" or a given tag, and turns each message into text
 * first: stack traces for throwables, key=value lists for bundles, element lists for object
 * arrays. Every level but myerror is silent while debugFlag is false.
 */
package com.zaldavan.orm.base.utils;

import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * The app's log. debugFlag comes from the manifest meta-data CIP_LOG_FLAG; only myerror logs
 * when it is off.
 */
public class logger {
    /**
     * Public and mutable; each level method reads it on every call, so a change takes effect at
     * once.
     */
    public static boolean debugFlag = false;
    private static final String TAG = "orm";

    /**
     * Primitive arrays are not Object[] and fall through to String.valueOf; a Bundle holding a=1
     * becomes "Bundle{a=1 }".
     */
    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        if (msg instanceof Bundle) {
            Bundle b = (Bundle) msg;
            StringBuilder sb = new StringBuilder("Bundle{");
            for (String key : b.keySet()) {
                sb.append(key).append('=').append(b.get(key)).append(' ');
            }
            return sb.append('}').toString();
        }
        if (msg instanceof Object[]) {
            return Arrays.toString((Object[]) msg);
        }
        return String.valueOf(msg);
    }

    public static void e(Object msg) {
        if (debugFlag) Log.e(TAG, text(msg));
    }

    public static void e(String tag, Object msg) {
        if (debugFlag) Log.e(tag, text(msg));
    }

    public static void i(Object msg) {
        if (debugFlag) Log.i(TAG, text(msg));
    }

    public static void i(String tag, Object msg) {
        if (debugFlag) Log.i(tag, text(msg));
    }

    public static void d(Object msg) {
        if (debugFlag) Log.d(TAG, text(msg));
    }

    public static void v(Object msg) {
        if (debugFlag) Log.v(TAG, text(msg));
    }

    public static void w(Object msg) {
        if (debugFlag) Log.w(TAG, text(msg));
    }

    public static void myerror(Object msg) {
        Log.e(TAG, text(msg));
    }
}
