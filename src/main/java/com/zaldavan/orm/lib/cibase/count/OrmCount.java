/*
 * Public entry point for event counting. init wires up OrmStore and OrmConnection, installs a
 * crash handler, starts the first uploads and starts OrmCountService. The recorderEvent overloads
 * all lead to one method that stamps an Event and adds it to the store. setTime compares elapsed
 * time with two minute intervals read from the store and starts an emergency or normal upload when
 * one has passed. Most methods use store or connection, so init must run first.
 */
package com.zaldavan.orm.lib.cibase.count;

import android.content.Context;
import android.content.Intent;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.count.IOrmCount;
import com.zaldavan.orm.base.count.OrmCountIml;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.BaseApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

@NotProguard
public class OrmCount implements IOrmCount {
    /**
     * Levels are stored with each event and select which upload query returns it; log types mark a
     * point event or one with a duration.
     */
    public static final int LEVEL_EMERGENCY = 1;
    public static final int LEVEL_NORMAL = 2;
    public static final int LOGTYPE_POINT = 1;
    public static final int LOGTYPE_DUR = 2;
    static final int MAX_SIZE = 20;
    /**
     * OrmCountResolver.deleteOverRetryEvents removes rows whose send count exceeds this value.
     */
    public static final int RETRY = 3;

    private OrmStore store = null;
    private OrmConnection connection = null;
    private static OrmCount ormCount;


    /* (non-Javadoc)
     * @see com.zaldavan.orm.base.count.IOrmCount#cleanAllCache()
     */
    @Override
    public void cleanAllCache() {
        store.flushEvents();
    }

    public void enableCrashReporting() {
        if (!OrmCountIml.supprotOrmCount) {
            return;
        }

        // 保存默认的UncaughtException handler，在Exception发生处理完后调用
        final Thread.UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();

        // 覆盖默认的handler为这个thread handler
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        // The stack trace is captured as text and encoded with
                        // StringUtils.getEncodeText before being recorded as an ormError event.
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        Map<String, String> localEventData = new HashMap<String, String>();
                        localEventData.put("msg", StringUtils.getEncodeText(sw.toString()));
                        recorderEvent("ormError", localEventData);

                        //写完日志后，保存进DB (before the default handler, which usually ends the process)
                        store.flushEvents();

                        // 调用默认的handler处理
                        if (defaultHandler != null)
                            defaultHandler.uncaughtException(t, e);

                    }
                }
        );
    }

    /**
     * 统计默认值：渠道为default
     */
    @Override
    public void init(Context context) {
        init(context, "default");
    }

    @Override
    public void init(Context context, String channel) {
        // Order matters: store and connection must exist before setChannel and setStartTime use
        // them, and the crash handler is installed before the first uploads begin.
        store = new OrmStore(context);
        connection = new OrmConnection(context);
        setChannel(channel);
        enableCrashReporting();
        setStartTime();
        context.startService(new Intent(context, OrmCountService.class));
    }

    /* (non-Javadoc)
     * @see com.zaldavan.orm.base.count.IOrmCount#recorderEvent(java.lang.String)
     */
    @Override
    public void recorderEvent(String eventName) {
        recorderEvent(eventName, null);
    }

    /* (non-Javadoc)
     * @see com.zaldavan.orm.base.count.IOrmCount#recorderEvent(java.lang.String, java.util.Map)
     */
    @Override
    public void recorderEvent(String eventName,
            Map<String, String> extras) {
        // recorderEvent(name) and this overload both end up as a point event with log type 1,
        // duration 0 and LEVEL_NORMAL.
        recorderEvent(eventName, extras, 1);
    }

    /* (non-Javadoc)
     * @see com.zaldavan.orm.base.count.IOrmCount#recorderEvent(java.lang.String, java.util.Map, int)
     */
    @Override
    public void recorderEvent(String eventName,
            Map<String, String> extras, int logType) {
        // Here the single int is the log type, unlike the four-argument overload, where the ints
        // are duration and level.
        recorderEvent(eventName, extras, logType, 0, LEVEL_NORMAL);
    }

    /* (non-Javadoc)
     * @see com.zaldavan.orm.base.count.IOrmCount#recorderEvent(java.lang.String, java.util.Map, int, int)
     */
    @Override
    public void recorderEvent(String eventName,
            Map<String, String> extras, int dur, int level) {
        // With a duration and level given, the log type is fixed to 1, LOGTYPE_POINT.
        recorderEvent(eventName, extras, 1, dur, level);
    }

    /* (non-Javadoc)
     * @see com.zaldavan.orm.base.count.IOrmCount#recorderEvent(java.lang.String, java.util.Map, int, int, int)
     */
    @Override
    public void recorderEvent(String eventName, Map<String, String> extras,
            int logType, int dur, int level) {
        if (!OrmCountIml.supprotOrmCount) {
            return;
        }
        Event event = new Event();
        // The id is the nanoTime as a decimal string; it becomes the row's primary key and the
        // bound that chained upload batches use.
        event.id = System.nanoTime() + "";
        event.duration = dur;
        event.logType = logType;
        if (extras == null) {
            extras = new HashMap<String, String>();
        }
        // When the caller passes a map, appVersion and h5Version are written into that same map,
        // overwriting any values under those keys.
        extras.put("appVersion", DeviceUtils.getUpdateClientVersion(BaseApplication.getInstance()));
        extras.put("h5Version", PreferCIUtils.getInstance(BaseApplication.getInstance()).getH5Version());
        event.extras = extras;
        event.level = level;
        event.time = System.currentTimeMillis();
        event.type = eventName;
        // The user id attached to the event is whatever the store holds under its count key, as
        // set through setUserId.
        event.userId = store.getCountKey();
        logger.e("======>event:" + event);
        store.addEvent(event);
    }

    /* (non-Javadoc)
     * @see com.zaldavan.orm.base.count.IOrmCount#setChannel(java.lang.String)
     */
    @Override
    public void setChannel(String channelName) {
        store.setCountTag(channelName);
    }

    public void setServerUrl(String path) {
        store.setCountName(path);
    }

    /**
     * 计时器
     */
    public void setStartTime() {
        if (!OrmCountIml.supprotOrmCount) {
            return;
        }

        showMsg(ResUtils.getRes(BaseApplication.getInstance()).getString("cw_count_start"));
        // Events are cleared, then each interval's timestamp is set to now just before its
        // pipeline starts, so setTime measures the first intervals from this moment.
        store.clearEvents();
        long currentTime = System.currentTimeMillis();
        store.setTime(currentTime);
        connection.syncEmergencyLogs(System.nanoTime(), 0, false);
        store.setEndTime(currentTime);
        connection.syncNormalLogs(System.nanoTime(), 0, false);
    }

    /**
     * 发送日志，根据time1 time2
     */
    @Override
    public void setTime() {
        if (!OrmCountIml.supprotOrmCount) {
            return;
        }
        long currentTimeSpace = 0;
        long currentTime = System.currentTimeMillis();
        // Both intervals are in minutes. time1 comes from getCount and time2 from getEventCount,
        // and a value of 0 or less disables that upload.
        long time1 = store.getCount(); // 时间间隔

        long time2 = store.getEventCount();
        long startTime = store.getStartTime();
        long endTime = store.getEndTime();
        logger.e("====>currentTime=" + currentTime + " time1:" + time1 + "  time2:" + time2);
        if (time1 > 0) {
            currentTimeSpace = currentTime - startTime;
            logger.e("====>currentTimeSpace=" + currentTimeSpace + " flag:" + (currentTimeSpace >= (time1 * 60 * 1000)));
            // For example, time1 = 5 gives 300000 ms. If startTime was 300000 ms or more ago, the
            // timestamp moves to now and an emergency upload starts with overlapp true.
            if (currentTimeSpace >= (time1 * 60 * 1000)) {
                store.setTime(currentTime);
                connection.syncEmergencyLogs(System.nanoTime(), 0, true);

            }
        }
        if (time2 > 0) {
            currentTimeSpace = currentTime - endTime;
            logger.e("====>currentTimeSpace=" + currentTimeSpace + " flag:" + (currentTimeSpace >= (time2 * 60 * 1000)));
            // The normal pipeline is timed the same way from endTime, so the two intervals run
            // independently.
            if (currentTimeSpace >= (time2 * 60 * 1000)) {
                store.setEndTime(currentTime);
                connection.syncNormalLogs(System.nanoTime(), 0, true);
            }
        }
    }

    /**
     * 设置用户的key，用于区分用户
     */
    @Override
    public void setUserId(String value) {
        store.setCountKey(value);
    }

    /**
     * Does nothing before init has created the connection.
     */
    public void showMsg(String msg) {
        if (connection != null) {
            connection.showMessage(msg);
        }
    }
}
