/*
 * Stores intents as URI strings in one SQLite table: ids list them in insertion order, each loads
 * back as an Intent by id, and one call clears them all.
 */
package com.zaldavan.orm.lib.ci.plugin.jpush.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldavan.orm.base.utils.logger;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps intents in DBHelper's table: action, categories, package and extras, as the intent's URI.
 */
public class DBFunction {

    public static void saveIntent(SQLiteDatabase db, Intent intent) {
        ContentValues values = new ContentValues();
        values.put("uri", intent.toUri(Intent.URI_INTENT_SCHEME));
        db.insert(DBHelper.TABLE, null, values);
    }

    /** The stored intents' ids, oldest first. */
    public static List<Integer> queryIntentIds(SQLiteDatabase db) {
        List<Integer> ids = new ArrayList<>();
        // Sorting on the AUTOINCREMENT id gives insertion order, since SQLite never reuses or
        // lowers those ids.
        Cursor cursor = db.query(DBHelper.TABLE, new String[]{"id"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public static Intent queryIntent(SQLiteDatabase db, int id) {
        Cursor cursor = db.query(DBHelper.TABLE, new String[]{"uri"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            // Null both when no row has the id and when the stored text does not parse; the cursor
            // is closed either way.
            return cursor.moveToFirst() ? Intent.parseUri(cursor.getString(0), Intent.URI_INTENT_SCHEME) : null;
        } catch (URISyntaxException e) {
            logger.e(e);
            return null;
        } finally {
            cursor.close();
        }
    }

    public static void deleteAllIntents(SQLiteDatabase db) {
        // A null where clause deletes every row; new ids continue past the old ones because of
        // AUTOINCREMENT.
        db.delete(DBHelper.TABLE, null, null);
    }
}
