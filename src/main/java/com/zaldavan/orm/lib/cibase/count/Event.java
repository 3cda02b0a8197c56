package com.zaldavan.orm.lib.cibase.count;

import com.zaldavan.orm.base.utils.logger;

import org.json.JSONObject;

import java.util.Map;

/**
 * One statistics event. extras is what the event was recorded with; content is the same as JSON
 * text, as it is stored in the orm_count table.
 */
public class Event {
    public String id;
    public String userId;
    public String type;
    public String content;
    public int logType;
    public int level;
    public int count;
    public long time;
    public long duration;
    public Map<String, String> extras;

    public String contentToString() {
        return extras == null ? (content == null ? "{}" : content) : new JSONObject(extras).toString();
    }

    /**
     * The event as the statistics endpoint takes it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("userId", userId);
            json.put("type", type);
            json.put("logType", logType);
            json.put("level", level);
            json.put("time", time);
            json.put("duration", duration);
            json.put("content", new JSONObject(contentToString()));
        } catch (Exception e) {
            logger.e(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
