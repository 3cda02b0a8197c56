/*
 * Reads and writes event rows in the orm_count table through a ContentResolver, using the URI from
 * getContetnUri and the authority from DBFactory. Events are queried by level in time order, at
 * most 50 at a time. Inserts, deletes and send-count updates are each applied as one batch of
 * operations. Each method logs and swallows exceptions instead of throwing.
 */
package com.zaldavan.orm.lib.cibase.count;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldavan.orm.base.db.DBFactory;
import com.zaldavan.orm.base.db.IResolver;
import com.zaldavan.orm.base.utils.logger;

import java.util.ArrayList;
import java.util.List;

public class OrmCountResolver extends IResolver {
    private ContentResolver res = null;
    private Context context;
    public static String tableName = "orm_count";

    /**
     * _id is the text primary key taken from the event id; count starts at 0 on insert and is
     * raised by updateEventCounts.
     */
    public static final StringBuffer createTableSql = new StringBuffer("CREATE TABLE IF NOT EXISTS ")
            .append(tableName).append("( ").append("_id").append(" text primary key, ").append("userId")
                    .append(" text, ").append("type").append(" text, ").append("logType").append(" int, ")
                    .append("content").append(" text, ").append("time").append(" int, ").append("duration")
                    .append(" int, ").append("count").append(" int, ").append("level").append(" int); ");

    /**
     * The column order here fixes the indexes used in cursorToEvent, so reordering one without the
     * other misreads every row.
     */
    private static final String[] projection =
            new String[]{"userId", "_id", "type", "logType", "content", "time", "duration", "level", "count"
            };

    public OrmCountResolver(Context context) {
        this.context = context;
        res = context.getContentResolver();
    }

    private Event cursorToEvent(Cursor cursor) {
        Event event = new Event();
        event.userId = cursor.getString(0);
        event.id = cursor.getString(1);
        event.type = cursor.getString(2);
        event.logType = cursor.getInt(3);
        // content is read back as the stored string, while toContentValues writes it through
        // contentToString.
        event.content = cursor.getString(4);
        event.time = cursor.getLong(5);
        event.duration = cursor.getLong(6);
        event.level = cursor.getInt(7);
        event.count = cursor.getInt(8);
        return event;
    }

    public ContentValues toContentValues(Event event) {
        ContentValues values = new ContentValues();
        values.put("userId", event.userId);
        values.put("_id", event.id);
        values.put("type", event.type);
        values.put("logType", event.logType);
        values.put("content", event.contentToString());
        values.put("time", event.time);
        values.put("duration", event.duration);
        values.put("level", (long) event.level);
        // Every insert starts with count 0, whatever the event carries.
        values.put("count", 0);
        return values;
    }

    public List<Event> queryEvents(int level, long endId, long startId,
            boolean overlapp) {
        List<Event> list = new ArrayList<Event>();
        try {
            // The filter matches the level and _id below endId. It adds _id above startId only
            // when startId is nonzero, and with overlapp it keeps only rows whose count is still
            // 0. For example, level 2, endId 500, startId 0 and overlapp true give level ='2' and
            // _id < '500' and count ='0'.
            String sql1 = "level ='" + level + "' and _id < '" + endId + "'";
            if (startId != 0) {
                sql1 += " and _id >'" + startId + "'";
            }
            if (overlapp) {
                sql1 += " and count ='" + 0 + "'";
            }
            // The limit is appended to the sort order, so each call returns at most 50 rows,
            // oldest first.
            Cursor cursor = res.query(getContetnUri(context, tableName),
                    projection,
                    sql1,
                    null,
                    "time asc limit 50");
            if (cursor.getCount() > 0) {
                for (int j = 0; j < cursor.getCount(); j++) {
                    cursor.moveToPosition(j);
                    Event event = cursorToEvent(cursor);
                    list.add(event);
                }
            }
            cursor.close();
        } catch (Exception e) {
            // A failed query, including a null cursor, is logged and returns the rows collected so
            // far, possibly none.
            logger.e(e);
        }
        return list;
    }

    public void deleteOverRetryEvents() {
        try {
            // With RETRY at 3, rows whose count has reached 4 or more are deleted.
            String sql1 = "count >'" + OrmCount.RETRY + "'";
            int cursor = res.delete(getContetnUri(context, tableName), sql1, null);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    public void insertEvents(List<Event> list) {
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (Event info : list) {
                ops.add(ContentProviderOperation.newInsert(getContetnUri(context, tableName))
                        .withValues(toContentValues(info)).build());
            }
            // All inserts go to the provider in one applyBatch call on the authority from
            // DBFactory.
            res.applyBatch(DBFactory.getInstance(context).getDbAuthority(), ops);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    public void deleteEvents(List<Event> list) {
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // Each event is deleted by its _id alone, whatever its level.
            for (Event info : list) {
                ops.add(ContentProviderOperation.newDelete(getContetnUri(context, tableName))
                        .withSelection("_id='" + info.id + "'", null).build());
            }
            res.applyBatch(DBFactory.getInstance(context).getDbAuthority(), ops);
        } catch (Exception e) {
            logger.e(e);
        }

    }

    public void updateEventCounts(List<Event> list) {
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (Event info : list) {
                // The new count is the in-memory count plus one, so an event read with count 2 is
                // written as 3, regardless of any change made to the row since it was read.
                ops.add(ContentProviderOperation.newUpdate(getContetnUri(context, tableName))
                        .withSelection("_id='" + info.id + "'", null)
                        .withValue("count", info.count + 1).build());
            }
            res.applyBatch(DBFactory.getInstance(context).getDbAuthority(), ops);
        } catch (Exception e) {
            logger.e(e);
        }

    }
}
