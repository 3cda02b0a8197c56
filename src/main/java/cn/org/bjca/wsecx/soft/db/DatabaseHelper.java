package cn.org.bjca.wsecx.soft.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The container's database; DBAdapter creates its tables as they are first used. */
class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context, String name) {
        super(context, name, null, DBAdapter.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
