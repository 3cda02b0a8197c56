/*
 * Lets the web layer create and query its own SQLite databases by name, answering each call
 * through a cipDataBaseMgr.cb* JavaScript callback with "1" for success or "0" for failure.
 * openDataBase must come first: it builds a DatabaseHelper and caches a writable handle under the
 * name, and executeSql, executeTransactionSql and selectSql work only on names in that cache.
 * closeDataBase and dropDataBase remove the name from both maps, and onDestroy closes everything.
 * The app's own database, as named by DBFactory, can't be opened or dropped, and a statement or
 * query that leaves it attached is detached and reported as a failure.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.db.DBFactory;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIPDataBaseMgr extends CIPlugin {
    /**
     * Open writable handles by database name; a name present here is what the SQL calls treat as
     * open.
     */
    private HashMap<String, SQLiteDatabase> dbs = new HashMap<String, SQLiteDatabase>();
    /**
     * Helpers under the same names; closeDb chooses between "1" and "0" by whether a helper is
     * present.
     */
    private HashMap<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();
    Context context;
    public CIPDataBaseMgr(final CIInterface ciInterface) {
        super(ciInterface);
        context =ciInterface.getCIActivity();
    }

    @Override
    public String getPluginName() {
        return "cipDataBaseMgr";
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    /**
     * Closes helpers before any handles left in dbs, logs an exception rather than rethrowing it,
     * and empties both maps.
     */
    @Override
    public boolean onDestroy() {
        try{
            for(String key :helpers.keySet()){
                DatabaseHelper helper= helpers.get(key);
                helper.close();
            }
            helpers.clear();
            for(String key :dbs.keySet()){
                SQLiteDatabase db=dbs.get(key);
                db.close();
            }
            dbs.clear();
        }catch (Exception e){
            logger.e(e);
        }

        return true;
    }


    /**
     * Replies "1" also for a name that is already open, without opening it again;
     * getWritableDatabase creates the file when none exists, and any exception replies "0".
     */
    private void openDb(String[] args) {
        if (args.length < 1) {
            errorCallback("openDataBase", "args error!");
            return;
        }
        final String dbName = args[0];
        if (isSystemDb(dbName)) {
            execJs("cipDataBaseMgr.cbOpenDataBase", dbName, "0");
            logger.e("----system db can't open");
            return;
        }
        try {
            if (!dbs.containsKey(dbName)) {// 如果数据库没有被打开
                SQLiteDatabase db = dbs.get(dbName);
                if (db == null || !db.isOpen()) { // 数据库没有被打开的情况
                    // 通过SQLiteOpenHelper的getWritableDatabase得到一个SQLiteDatabase，
                    // 版本号为1，供onUpgrade方法中判断使用
                    DatabaseHelper helper = helpers.get(dbName);
                    if (helper == null) {
                        helper = new DatabaseHelper(context, dbName,
                                1);
                       helpers.put(dbName, helper);
                    }
                    SQLiteDatabase database= helper.getWritableDatabase();
                    dbs.put(dbName,database);
                }
            }
            execJs("cipDataBaseMgr.cbOpenDataBase", dbName, "1");
        } catch (Exception e) {
            e.printStackTrace();
            execJs("cipDataBaseMgr.cbOpenDataBase", dbName, "0");
        }
    }

    /**
     * A name matches the app's own database either literally or when both resolve to the same
     * canonical file, so another spelling of the same path is caught too; an error while resolving
     * counts as the system database, and a null name counts as not.
     */
    private boolean isSystemDb(String dbName) {
        boolean isSystemDb = false;
        if (dbName != null) {
            String sysDb = DBFactory.getInstance(context).getDbName();
            if (dbName.equals(sysDb)) {
                isSystemDb = true;
            } else if (sysDb != null) {
                try {
                    File target = context.getDatabasePath(dbName).getCanonicalFile();
                    File sys = context.getDatabasePath(sysDb).getCanonicalFile();
                    isSystemDb = target.equals(sys);
                } catch (Exception e) {
                    logger.e(e);
                    isSystemDb = true;
                }
            }
        }
        return isSystemDb;
    }

    /**
     * Detaches every database attached to db whose file is the app's own database. Returns true
     * if one was found.
     */
    private boolean detachSystemDb(SQLiteDatabase db) {
        boolean found = false;
        List<Pair<String, String>> attached = db.getAttachedDbs();
        if (attached != null) {
            for (Pair<String, String> p : attached) {
                // "main" is the database the handle was opened on, and an attached database with
                // an empty path has no file to compare.
                if (!"main".equals(p.first) && !TextUtils.isEmpty(p.second) && isSystemDb(p.second)) {
                    db.execSQL("DETACH DATABASE ?", new Object[]{p.first});
                    found = true;
                }
            }
        }
        return found;
    }

    private void closeDb(String[] args) {
        if (args.length < 1) {
            errorCallback("closeDataBase", "args error!");
            return;
        }
        final String dbName = args[0];
        try {
            // Removing the helper first makes a second close of the same name reply "0".
            DatabaseHelper helper = helpers.remove(dbName);
            if (helper != null) {
                helper.close();
                dbs.remove(dbName).close();
                execJs("cipDataBaseMgr.cbCloseDataBase", dbName, "1");
            } else {
                execJs("cipDataBaseMgr.cbCloseDataBase", dbName, "0");
            }
        } catch (Exception e) {
            execJs("cipDataBaseMgr.cbCloseDataBase", dbName, "0");
        }
    }

    private void dropDb(String[] args) {
        if (args.length < 1) {
            errorCallback("dropDataBase", "args error!");
            return;
        }
        String dbName = args[0];
        if (isSystemDb(dbName)) {
            execJs("cipDataBaseMgr.cbDropDataBase", dbName, "0");
            logger.e("----system db can't delete");
            return;
        }
        // An open database is closed and forgotten first, so a later open opens the new file.
        DatabaseHelper helper = helpers.remove(dbName);
        if (helper != null) helper.close();
        SQLiteDatabase db = dbs.remove(dbName);
        if (db != null) db.close();
        // deleteDatabase works on the file by name, so a database never opened in this session can
        // still be dropped; its result picks "1" or "0".
        boolean status = cipCxt.getCIActivity().deleteDatabase(dbName);
        logger.e("-------delete  db---status---" + status);
        if (status) {
            execJs("cipDataBaseMgr.cbDropDataBase", dbName, "1");
        } else {
            execJs("cipDataBaseMgr.cbDropDataBase", dbName, "0");
        }

    }

    private void executeSqlStatement(String[] args) {

        if (args.length < 3) {
            errorCallback("executeSql", "args error!");
            return;
        }

        // Arguments are database name, caller id and one SQL statement; the id is echoed back in
        // the callback.
        String dbName = args[0];
        String cid = args[1];
        String sql = args[2];

        // A caller id that is not all digits is replaced, so "abc" or "-1" come back as "0".
        if (!isNumeric(cid)) {
            cid = "0";
        }

        try {
            SQLiteDatabase db = dbs.get(dbName);
            if (db != null) {
                // execSQL runs a statement that returns no rows; an error in it reaches the catch
                // and replies "0".
                db.execSQL(sql);
                // A statement that attached the app's own database is undone and reported as "0".
                if (detachSystemDb(db)) {
                    execJs("cipDataBaseMgr.cbExecuteSql", cid, "0");
                    return;
                }
                execJs("cipDataBaseMgr.cbExecuteSql", cid, "1");
            } else {
                execJs("cipDataBaseMgr.cbExecuteSql", cid, "0");
            }

        } catch (Exception e) {
            e.printStackTrace();
            execJs("cipDataBaseMgr.cbExecuteSql", cid, "0");
        }
    }

    private void runTransactionSql(String[] args) {
        if (args.length < 3) {
            errorCallback("beginTransaction", "args error!");
            return;
        }
        String dbName = args[0];
        String cid = args[1];
        // sqls is a JSON array of statement strings, e.g. ["CREATE TABLE t(a)","INSERT INTO t
        // VALUES(1)"], run in array order.
        String sqls = args[2];

        if (!isNumeric(cid)) {
            cid = "0";
        }

        SQLiteDatabase db = dbs.get(dbName);
        if (db != null) {
            try {
                db.beginTransaction();
                JSONArray jsonarray = new JSONArray(sqls);
                for (int i = 0; i < jsonarray.length(); i++) {
                    String sql = jsonarray.getString(i);
                    // Entries rejected by StringUtils.notNull are logged and skipped without
                    // failing the batch.
                    if (StringUtils.notNull(sql)) {
                        db.execSQL(sql);
                    } else {
                        logger.e("----sql---is----null----");
                    }
                }
                // Reached only when every statement ran, so bad JSON text or a failing statement
                // leaves the transaction unmarked and endTransaction rolls all of it back.
                db.setTransactionSuccessful();
                execJs("cipDataBaseMgr.cbExecuteTransactionSql", cid, "1");
            } catch (Exception e) {
                e.printStackTrace();
                execJs("cipDataBaseMgr.cbExecuteTransactionSql", cid, "0");
            } finally {
                // Runs on every path, pairing beginTransaction and committing only a transaction
                // marked successful.
                db.endTransaction();
            }
        } else {
            execJs("cipDataBaseMgr.cbExecuteTransactionSql", cid, "0");
        }

    }

    /**
     * Replies with a JSON array holding one object per row, every value as a string: a row with id
     * 1, price 2.5 and a NULL name becomes {"id":"1","price":"2.5","name":""}. When two result
     * columns share a name, the later one overwrites the earlier key.
     */
    private void selectSqlQuery(String[] args) {
        if (args.length < 3) {
            errorCallback("selectSql", "args error!");
            return;
        }
        String dbName = args[0];
        String cid = args[1];
        String sql = args[2];

        if (!isNumeric(cid)) {
            cid = "0";
        }
        SQLiteDatabase db = dbs.get(dbName);
        if (db != null) {
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c != null) {
                    JSONArray ja = new JSONArray();// [{k1:v1,k2:v2,k3:v3...}]
                    while (c.moveToNext()) {
                        String retVal = null;
                        int resultCnt = c.getColumnCount();
                        JSONObject item = new JSONObject();
                        for (int i = 0; i < resultCnt; i++) {
                            String column = c.getColumnName(i);
                            // Build.VERSION.SDK is the API level as a string; on older levels
                            // every column is read with getString.
                            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {// 3.0以上
                                switch (c.getType(i)) {
                                    case 0:// FIELD_TYPE_NULL
                                        retVal = c.getString(i);
                                        break;
                                    case 1:// FIELD_TYPE_INTEGER
                                        retVal = String.valueOf(c.getLong(i));
                                        break;
                                    case 2:// FIELD_TYPE_FLOAT
                                        // Floats go through formatNumber, so 3.0 comes back as
                                        // "3".
                                        retVal = String.valueOf(formatNumber(c.getDouble(i)));
                                        break;
                                    case 3:// FIELD_TYPE_STRING
                                        retVal = c.getString(i);
                                        break;
                                    case 4:// FIELD_TYPE_BLOB
                                        // Blob bytes are decoded as text with the platform default
                                        // charset.
                                        retVal = new String(c.getBlob(i));
                                        break;
                                    default:
                                        retVal = null;
                                        break;
                                }
                            } else {
                                retVal = c.getString(i);
                            }
                            // SQL NULL and an empty string both come back as "", so the caller
                            // can't tell them apart.
                            if (TextUtils.isEmpty(retVal)) {
                                retVal = "";
                            }
                            item.put(column, retVal);
                        }
                        ja.put(item);
                    }
                    // Rows already read are discarded when the query left the app's database
                    // attached; the finally block still closes the cursor on this return.
                    if (detachSystemDb(db)) {
                        execJs("cipDataBaseMgr.cbSelectSql", cid, "0");
                        return;
                    }
                    execJs("cipDataBaseMgr.cbSelectSql", new String[]{cid, "1", ja.toString()});
                } else {
                    execJs("cipDataBaseMgr.cbSelectSql", new String[]{cid, "0", null});
                }
            } catch (Exception e) {
                e.printStackTrace();
                execJs("cipDataBaseMgr.cbSelectSql", cid, "0");
            } finally {
                if (c != null) c.close();
            }
        } else {
            execJs("cipDataBaseMgr.cbSelectSql", cid, "0");
        }
    }

    /**
     * Opens databases by name with no schema of its own: onCreate leaves the file empty for the
     * caller's SQL, and onUpgrade deletes the file by name instead of migrating it.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        String dbName;
        Context context;

        DatabaseHelper(Context context, String dbName, int dbVersion) {
            super(context, dbName, null, dbVersion);
            this.dbName = dbName;
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            context.deleteDatabase(dbName);

        }

    }

    /**
     * Rounds to at most two fraction digits and strips the grouping commas. In every locale,
     * 1234.567 formats as "1,234.57" and returns "1234.57".
     */
    private String formatNumber(double d) {
        // US symbols fix "." as the decimal point and "," as the grouping mark, so the replaceAll
        // below removes only grouping; ties round to even, so 0.125 becomes "0.12".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(2);
        String ret = decimalFormat.format(d);
        return ret.replaceAll(",", "");
    }

    /**
     * 判断是否是整数
     */
    private static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        } else {
            // Only ASCII digits match and the empty case is excluded above, so "007" passes and
            // "1.5" fails; the value is never parsed, so any length is accepted.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(str);
            if (matcher.matches()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Each public entry point below only forwards args to its private counterpart.
     */
    @ORMPluginInteface
    @NotProguard
    public void openDataBase(String[] args, CIArgs cixArgs) {
        openDb(args);
    }

    @ORMPluginInteface
    @NotProguard
    public void closeDataBase(String[] args, CIArgs cixArgs) {
        closeDb(args);
    }

    @ORMPluginInteface
    @NotProguard
    public void dropDataBase(String[] args, CIArgs cixArgs) {
        dropDb(args);
    }

    @ORMPluginInteface
    @NotProguard
    public void executeSql(String[] args, CIArgs cixArgs) {
        executeSqlStatement(args);
    }

    @ORMPluginInteface
    @NotProguard
    public void executeTransactionSql(String[] args, CIArgs cixArgs) {
        runTransactionSql(args);
    }

    @ORMPluginInteface
    @NotProguard
    public void selectSql(String[] args, CIArgs cixArgs) {
        selectSqlQuery(args);
    }
}
