/*
 * Turns app, page and request moments into named statistics events and hands each to OrmCountIml,
 * which drops them unless statistics are switched on and set up. Two static maps keyed by page id
 * hold start times. Create and resume store the current time; pause, destroy and kill remove the
 * entry and report the elapsed milliseconds. A page's pause pairs with its last resume, and its
 * destroy or a kill pairs with its create, so the durations only make sense when calls for one
 * page id come in that order.
 */
package com.zaldavan.orm.base.count;

import android.content.Context;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's statistics events: app start and end, pages (created, shown, hidden, closed, with
 * the time spent) and page requests. Start, end and kill events are urgent (level 1), the others
 * normal (level 2); point events have log type 1, timed ones 2.
 */
@NotProguard
public class OrmCountUtil {
    /**
     * Log types: a point event reports duration 0, a timed event reports the milliseconds measured
     * by since.
     */
    private static final int POINT = 1;
    private static final int DUR = 2;
    private static final int EMERGENCY = 1;
    private static final int NORMAL = 2;
    /** When each page was created or last shown, by page id. */
    private static final Map<String, Long> created = new HashMap<String, Long>();
    /**
     * Read and cleared by onCIPause, so each resume starts a fresh measurement for that page id.
     */
    private static final Map<String, Long> resumed = new HashMap<String, Long>();

    /**
     * The duration is cut to int for the back end, so a span longer than Integer.MAX_VALUE
     * milliseconds (about 24.8 days) would wrap.
     */
    private static void send(Context ctx, String event, Map<String, String> extras, int logType, long dur, int level) {
        OrmCountIml.getInstance(ctx).recorderEvent(event, extras, logType, (int) dur, level);
    }

    /**
     * Extras shared by every page event; each text passes through StringUtils.nullToString, and
     * countType becomes its decimal text, for example 1 becomes "1".
     */
    private static Map<String, String> page(String ss, String cc, int countType, String pageId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ss", StringUtils.nullToString(ss));
        map.put("cc", StringUtils.nullToString(cc));
        map.put("countType", String.valueOf(countType));
        map.put("pageId", StringUtils.nullToString(pageId));
        return map;
    }

    /**
     * Removes the start time as it reads it. Resumed at 10000 and paused at 13500 gives 3500; a
     * second pause with no resume between, or a page never recorded, gives 0.
     */
    private static long since(Map<String, Long> times, String pageId) {
        Long start = times.remove(StringUtils.nullToString(pageId));
        return start == null ? 0 : System.currentTimeMillis() - start;
    }

    public static void ormFirstStart(Context ctx) {
        // The first start carries no extras map at all.
        send(ctx, "ormFirstStart", null, POINT, 0, EMERGENCY);
    }

    public static void ormStartApp(Context ctx, int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        send(ctx, "ormStartApp", map, POINT, 0, EMERGENCY);
    }

    public static void ormEndApp(Context ctx, int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        send(ctx, "ormEndApp", map, POINT, 0, EMERGENCY);
    }

    public static void killApp(Context ctx, String ss, String cc, int countType, String pageId) {
        // Takes and clears the create time, so a later destroy of the same page id reports 0.
        send(ctx, "ormKillApp", page(ss, cc, countType, pageId), DUR, since(created, pageId), EMERGENCY);
    }

    public static void onCreateFirst(Context ctx, String cls, String pageId) {
        // The First variants send empty ss, the class name as cc and count type 1.
        onCICreate(ctx, "", cls, 1, pageId);
    }

    public static void onResumeFirst(Context ctx, String cls, String pageId) {
        onCIResume(ctx, "", cls, 1, pageId);
    }

    public static void onPauseFirst(Context ctx, String cls, String pageId) {
        onCIPause(ctx, "", cls, 1, pageId);
    }

    public static void onDestoryFirst(Context ctx, String cls, String pageId) {
        onCIDestory(ctx, "", cls, 1, pageId);
    }

    public static void onCICreate(Context ctx, String ss, String cc, int countType, String pageId) {
        // A second create for the same page id overwrites the earlier time, so the duration counts
        // from the latest create.
        created.put(StringUtils.nullToString(pageId), System.currentTimeMillis());
        send(ctx, "ormPageCreate", page(ss, cc, countType, pageId), POINT, 0, NORMAL);
    }

    public static void onCIResume(Context ctx, String ss, String cc, int countType, String pageId) {
        resumed.put(StringUtils.nullToString(pageId), System.currentTimeMillis());
        send(ctx, "ormPageResume", page(ss, cc, countType, pageId), POINT, 0, NORMAL);
    }

    public static void onCIPause(Context ctx, String ss, String cc, int countType, String pageId) {
        send(ctx, "ormPagePause", page(ss, cc, countType, pageId), DUR, since(resumed, pageId), NORMAL);
    }

    public static void onCIDestory(Context ctx, String ss, String cc, int countType, String pageId) {
        send(ctx, "ormPageDestory", page(ss, cc, countType, pageId), DUR, since(created, pageId), NORMAL);
    }

    /**
     * A page load step (2 loading, 3 loaded) of a page url.
     */
    public static void ormPage(Context ctx, String url, int countType, String ss, String cc, int logType,
                               int step, String pageId) {
        // Starts from the common page extras and adds the url and the step.
        Map<String, String> map = page(ss, cc, countType, pageId);
        map.put("url", StringUtils.nullToString(url));
        map.put("step", String.valueOf(step));
        // Unlike the other page events, the log type is taken from the caller.
        send(ctx, "ormPage", map, logType, 0, NORMAL);
    }

    /**
     * A page's network request and its outcome (status 1 started, 2 finished, 3 failed).
     */
    public static void ormAjax(Context ctx, String url, String cacheId, int status, String result) {
        // Request events carry no page id, ss or cc, only the request's own fields.
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", StringUtils.nullToString(url));
        map.put("cacheId", StringUtils.nullToString(cacheId));
        map.put("status", String.valueOf(status));
        map.put("result", StringUtils.nullToString(result));
        send(ctx, "ormAjax", map, POINT, 0, NORMAL);
    }
}
