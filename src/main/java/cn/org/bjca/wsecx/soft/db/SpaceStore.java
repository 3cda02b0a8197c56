/*
 * Gives callers a record store inside the BJCADB database, one table per instance, through a
 * DBAdapter that each constructor opens at once. The context-only constructor binds no table and
 * serves listing and dropping tables. The other constructor binds spaceName and can create that
 * table. The find and list methods turn cursor rows into DBData objects and close the cursors
 * themselves, while closeSpace and listSpaces shut the database.
 */
package cn.org.bjca.wsecx.soft.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库访问（创建、插入、更新、删除、表的检索查询）(android专用)
 */
public class SpaceStore {

	private static final String DATABASE_NAME = "BJCADB";
	private DBAdapter dba;

	/**
	 * 构造数据库对象，用于检索表名
	 *
	 * @param ctx
     * 上下文
	 */
	public SpaceStore(Context ctx) {
		dba = new DBAdapter(ctx, DATABASE_NAME, null);
		dba.open(false);
	}

	/**
	 * 构造数据库对象，用于操作表数据
	 *
	 * @param spaceName
     * 存储表名
	 * @param ctx
     * 上下文
	 */
	public SpaceStore(String spaceName, Context ctx, boolean canCreate) {
		dba = new DBAdapter(ctx, DATABASE_NAME, spaceName);
		dba.open(canCreate);
	}

	/**
	 * 关闭数据库
	 */
	public void closeSpace() {
		dba.close();
	}

	/**
	 * 删除表
	 *
	 * @param spaceName
     * 存储表名
	 */
	public boolean dropSpace(String spaceName) {
		return dba.deleteTable(spaceName);
	}

	/**
	 * 按记录ID检索记录
	 *
	 * @param id
     * 记录ID
	 */
	public DBData findRecordByID(int id) {
		Cursor cursor = dba.getRecordByID(id);
		DBData data = null;
		// Moves to the first row again; false means nothing matched, so the method returns null.
		if (cursor.moveToFirst()) {
			byte[] record = cursor.getBlob(cursor.getColumnIndex(DBAdapter.DATA_RECORD));
			String type = cursor.getString(cursor.getColumnIndex(DBAdapter.TYPE_RECORD));
			data = new DBData(id,type, record);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return data;
	}

	/**
	 * 按记录别名检索记录
	 *
	 * @param type
     * 记录别名
	 */
	public DBData findRecordByType(String type) {
		Cursor cursor = dba.getRecordByType(type);
		DBData data = null;
		// When several rows share the type, only the first row the cursor yields is returned.
		if (cursor.moveToFirst()) {
			byte[] record = cursor.getBlob(cursor.getColumnIndex(DBAdapter.DATA_RECORD));
			int id = cursor.getInt(cursor.getColumnIndex(DBAdapter.KEY_ROWID));
			data = new DBData(id, type, record);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return data;
	}

	/**
	 * 往数据库插入新记录
	 *
	 * @param record
     * 新的记录
	 */
	public long insertRecord(DBData record) {
		if (record == null)
			return dba.insertRecord(null);
		return dba.insertRecord(record);
	}

	/**
	 * 检索所有记录，并以MAP的形式返回
	 * @return 所有记录
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, DBData> listRecords() {
		Cursor cursor = dba.getAllRecord();

		Map<Integer, DBData> tables = new HashMap<Integer, DBData>();
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty map comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(cursor.getColumnIndex(DBAdapter.KEY_ROWID));
			byte[] data = cursor.getBlob(cursor.getColumnIndex(DBAdapter.DATA_RECORD));
			String type = cursor.getString(cursor.getColumnIndex(DBAdapter.TYPE_RECORD));
			DBData record = new DBData(id, type, data);
			// Keys are the _id values, which are unique per row, so no entry is overwritten.
			tables.put(id, record);
			cursor.moveToNext();
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return tables;
	}

	/**
	 * 检索所有存储空间
	 *
	 * @return 所有存储空间
	 */
	public List<String> listSpaces() {
		List<String> list = dba.getAllTables(DBAdapter.TABLE_FLAG);
		// The database is closed here, so this should be the last call on the instance.
		dba.close();
		return list;
	}

	/**
	 * 根据ID删除表中记录
	 *
	 * @param rowId
     * 记录id
	 */
	public boolean removeRecordByID(Integer rowId) {
		// The Integer is unboxed, so a null rowId throws NullPointerException.
		return dba.removeByID(rowId);
	}

	/**更新记录
	 * @param id
	 * 记录id
	 * @param record
	 * 待更新的记录
	 * @return 是否有记录被更新
	 */
	public boolean updateRecord(int id, DBData record) {
		if (record == null)
			return false;
		return dba.updateRecord(id, record);
	}

}
