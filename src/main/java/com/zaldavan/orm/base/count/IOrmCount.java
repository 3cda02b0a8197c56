/*
 * Contract for the statistics back end that OrmCountIml loads by name and sets up through init
 * with a channel, then drives with events carrying optional extras, a log type, a duration and a
 * level, plus channel, time, user id and cache clearing.
 */
package com.zaldavan.orm.base.count;

import android.content.Context;

import java.util.Map;

/**
 * The app's own usage statistics as OrmCountIml drives them.
 */
public interface IOrmCount {
    void cleanAllCache();

    void init(Context context);

    void init(Context context, String channel);

    void recorderEvent(String eventName);

    void recorderEvent(String eventName, Map<String, String> extras);

    void recorderEvent(String eventName, Map<String, String> extras, int logType);

    void recorderEvent(String eventName, Map<String, String> extras, int dur, int level);

    void recorderEvent(String eventName, Map<String, String> extras, int logType, int dur, int level);

    void setChannel(String channelName);

    void setTime();

    void setUserId(String value);
}
