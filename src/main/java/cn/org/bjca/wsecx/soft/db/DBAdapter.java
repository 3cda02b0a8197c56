/*
 * Wraps one SQLite database file and one table name so callers can store typed binary records. The
 * constructor only records the names and builds the helper. open must run before any other method,
 * because it fetches the writable database into db, which every query, insert, update and delete
 * then uses. Each table has an autoincrement _id, a text type and a non-null record blob, and
 * open(true) creates the table from DATABASE_CREATE when needed. Cursors returned by the get
 * methods belong to the caller, who must close them.
 */
package cn.org.bjca.wsecx.soft.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Android SQLITE数据库访问（创建、插入、更新、删除、表的检索查询）
 */
class DBAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String TYPE_RECORD = "type";
	public static final String DATA_RECORD = "record";

	private final Context context;
	private DatabaseHelper DBHelper;
	protected String DATABASE_NAME = "BJCADB";
	protected static final int DATABASE_VERSION = 1;
	protected static final String SQLITE_MASTER_NAME = "name";
	protected static final String TABLE_FLAG = "BJCA";
	/**
	 * This is only a template: open replaces "create table " with "create table if not exists "
	 * and "titles" with the table name, so a name of BJCA_cert yields "create table if not exists
	 * BJCA_cert (...)".
	 */
	protected String DATABASE_CREATE = "create table titles ("
			+ "_id integer primary key autoincrement," + "type text,"
			+ "record blob not null);";

	private SQLiteDatabase db;
	/**
	 * When this is null or empty, open returns without creating any table.
	 */
	private String tableName = null;

	public DBAdapter(Context ctx, String databaseName, String tableName) {
		this.context = ctx;
		this.DATABASE_NAME = databaseName;
		DBHelper = new DatabaseHelper(context, DATABASE_NAME);
		this.tableName = tableName;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 删除表
	 * 
	 * @param tableName
	 *            表名
	 */
	public boolean deleteTable(String tableName) {
		String sql = "DROP TABLE " + tableName;
		db.execSQL(sql);
		return true;
	}

	/**
	 * 返回数据库中所有记录的游标
	 */
	public Cursor getAllRecord() {
		return db.query(tableName, new String[] { KEY_ROWID, TYPE_RECORD,
				DATA_RECORD }, null, null, null, null, null);
	}

	/**
	 * 返回数据库中所有以BJCA开头的表的列表（参数不参与过滤）
	 */
	public List<String> getAllTables(String strFlag) {
		Cursor cursor = db.rawQuery("select name from sqlite_master "
				+ "where type='table' order by name", null);
		List<String> vector = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String strTemp = cursor.getString(0);
			// The match is case-sensitive, so a table named bjca_x is left out of the list.
			if (strTemp.startsWith(TABLE_FLAG)) {
				vector.add(strTemp);
			}
		}
		if (!cursor.isClosed())
			cursor.close();
		return vector;
	}

	/**
	 * 返回数据库中按记录ID检索的记录游标
	 * 
	 * @param rowId
	 *            记录ID
	 */
	public Cursor getRecordByID(long rowId) {
		// Setting distinct to true removes nothing, since every row carries its own _id. The
		// cursor comes back already on its first row, or past the end when no row matches.
		Cursor mCursor = db.query(true, tableName, new String[] { KEY_ROWID,
				TYPE_RECORD, DATA_RECORD }, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 返回数据库中按记录别名检索的记录游标
	 * 
	 * @param type
	 *            记录别名
	 */
	public Cursor getRecordByType(String type) {
		Cursor mCursor = db.query(true, tableName, new String[] { KEY_ROWID,
				TYPE_RECORD, DATA_RECORD }, TYPE_RECORD + "=?",
				new String[] { String.valueOf(type) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public long insertRecord(DBData data) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TYPE_RECORD, data.getType());
		initialValues.put(DATA_RECORD, data.getData());
		// Returns the new row's _id, or -1 when SQLite rejects the insert.
		return db.insert(tableName, null, initialValues);
	}

	public DBAdapter open(boolean canCreate) {
		db = DBHelper.getWritableDatabase();
		if (canCreate && tableName != null) {
			if (tableName.equals(""))
				return this;

			List<String> vector = this.getAllTables(TABLE_FLAG);

			boolean isExist = false;
			// Tables returned by getAllTables are compared ignoring case; the create statement
			// also skips any other table that already exists under that name.
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i).equalsIgnoreCase(tableName)) {
					isExist = true;
					break;
				}
			}
			if (!isExist)
				db.execSQL(DATABASE_CREATE.replace("create table ",
						"create table if not exists ").replace("titles", tableName));
			return this;
		} else {

			return this;
		}
	}

	public boolean removeByID(long rowId) {
		// The id is written into the SQL as a number, for example _id=5. The result is true only
		// when at least one row was deleted.
		return db.delete(tableName, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean removeByType(String type) {
		return db.delete(tableName, TYPE_RECORD + "=?",
				new String[] { String.valueOf(type) }) > 0;
	}

	public boolean updateRecord(long rowId, DBData record) {
		ContentValues args = new ContentValues();
		args.put(TYPE_RECORD, record.getType());
        args.put(DATA_RECORD, record.getData());
		return db.update(tableName, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

}
