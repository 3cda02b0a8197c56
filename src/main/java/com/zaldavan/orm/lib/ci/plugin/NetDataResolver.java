/*
 * Writes cipNetData's entries through the app's content provider into the table that SQL_NAME
 * creates, and reads an entry back together with the time the caller saved it. Each call resolves
 * the table's URI with the inherited getContetnUri.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.zaldavan.orm.base.db.IResolver;
import com.zaldavan.orm.base.utils.logger;

/**
 * The page data cache of cipNetData: a key's data and when it was saved, in the app's database
 * (table netdata).
 */
public class NetDataResolver extends IResolver {
    public static final String TB_NAME = "netdata";
    /**
     * dataKey is the primary key, so the table holds at most one row per key.
     */
    public static final String SQL_NAME = "CREATE TABLE IF NOT EXISTS " + TB_NAME
            + "(dataKey text primary key, data text, saveTime integer)";
    private final ContentResolver resolver;
    private final Context context;

    public NetDataResolver(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /** The data and its save time; null when the key holds nothing. */
    public Pair<String, Long> queryData(String key) {
        Cursor c = null;
        try {
            // Only the first matching row is read; columns come back in the projection's order, so
            // index 0 is data and index 1 is saveTime.
            c = resolver.query(getContetnUri(context, TB_NAME), new String[]{"data", "saveTime"}, "dataKey=?",
                    new String[]{key}, null);
            if (c != null && c.moveToFirst()) {
                return new Pair<String, Long>(c.getString(0), c.getLong(1));
            }
        } catch (Exception e) {
            // A failed query is logged and ends in null, the same as a missing key.
            logger.e(e);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public void saveData(String key, String data, long time) {
        ContentValues values = new ContentValues();
        values.put("dataKey", key);
        values.put("data", data);
        values.put("saveTime", time);
        resolver.insert(getContetnUri(context, TB_NAME), values);
    }

    public void deleteAll() {
        // A null selection and null arguments ask for every row of the table.
        resolver.delete(getContetnUri(context, TB_NAME), null, null);
    }
}
