/*
 * Opens the app's SQLite database under the name DBFactory gives and, when the file is first
 * created, runs the create statements of the tables kept by the count, download, player cache,
 * upload and net data resolvers.
 */
package com.zaldavan.orm.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldavan.orm.lib.ci.plugin.NetDataResolver;
import com.zaldavan.orm.lib.cibase.count.OrmCountResolver;
import com.zaldavan.orm.lib.cibase.download.DownloadResolver;
import com.zaldavan.orm.lib.cibase.player.cache.PlayExtendsTable;
import com.zaldavan.orm.lib.cibase.upload.UploadInfoResolver;

/**
 * The app's database and the tables its resolvers keep.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public DBHelper(Context context) {
        super(context, DBFactory.getInstance(context).getDbName(), null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(OrmCountResolver.createTableSql.toString());
        db.execSQL(DownloadResolver.SQL_NAME.toString());
        db.execSQL(new PlayExtendsTable().getTableSqlName());
        db.execSQL(UploadInfoResolver.SQL_NAME);
        db.execSQL(NetDataResolver.SQL_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade reruns the same create statements on the existing database without dropping
        // anything.
        onCreate(db);
    }
}
