/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no registry
 * serves and which reports to its maker's servers. It has the members umeng.Umeng calls, under the
 * same single-letter names, keeps what it is given in the public lists and fields below for a test
 * or a run to read, and reports nowhere.
 */
package com.umeng.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Events as "id", "id label", "id {attributes}" or "id {attributes} duration". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    /** Sessions as "resume ActivityName" / "pause ActivityName", and "kill". */
    public static final List<String> SESSIONS = Collections.synchronizedList(new ArrayList<String>());
    public static UMAnalyticsConfig config;
    public static boolean debugMode;
    public static boolean catchUncaughtExceptions;
    public static boolean openActivityDurationTrack;
    public static long sessionContinueMillis;

    public static class UMAnalyticsConfig {
        public final Context context;
        public final String appKey;
        public final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    /** Starts with the app key and channel. */
    public static void a(UMAnalyticsConfig umConfig) {
        config = umConfig;
    }

    public static void a(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void a(Context context, String eventId, String label) {
        EVENTS.add(eventId + " " + label);
    }

    public static void a(Context context, String eventId, Map<String, String> attributes) {
        EVENTS.add(eventId + " " + attributes);
    }

    public static void a(Context context, String eventId, Map<String, String> attributes, int duration) {
        EVENTS.add(eventId + " " + attributes + " " + duration);
    }

    /** A page goes away. */
    public static void a(Activity activity) {
        SESSIONS.add("pause " + activity.getClass().getSimpleName());
    }

    /** A page comes back. */
    public static void b(Activity activity) {
        SESSIONS.add("resume " + activity.getClass().getSimpleName());
    }

    /** The process ends. */
    public static void c(Context context) {
        SESSIONS.add("kill");
    }

    public static void c(boolean debug) {
        debugMode = debug;
    }

    public static void b(boolean track) {
        openActivityDurationTrack = track;
    }

    public static void a(boolean catchErrors) {
        catchUncaughtExceptions = catchErrors;
    }

    public static void a(long millis) {
        sessionContinueMillis = millis;
    }
}
