/*
 * Reads and writes download records in one table through the Android ContentResolver, and scopes
 * every row to the current user id from getUserId. Each record is keyed by the pair of user id and
 * client-assigned download id, as the primary key in the create statement declares.
 * toContentValues turns a DownloadInfo into a row, and initDownloadInfo turns a row back into one
 * by reading cursor columns by position, in the order of the columns array. Selections are built
 * as SQL text with quoted literals, and string inputs such as urls and string ids pass through
 * escapeSql first. The query, insert, update and delete methods catch and log their own exceptions
 * and return an empty or partly filled result, null, false or 0 instead of throwing.
 */
package com.zaldavan.orm.lib.cibase.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.db.IResolver;
import com.zaldavan.orm.base.dl.DownloadInfo;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据库操作工具类
 */
@NotProguard
public class DownloadResolver extends IResolver {

	/**
	 * Obtained from the context in the constructor and used by every query, insert, update and
	 * delete.
	 */
	private ContentResolver resolver = null;
	/**
	 * 数据库的表
	 */
	public static String TB_NAME = "downloadinfo";
	/**
	 * 用户id
	 */
	public static final String USER_ID = "userId";
	/**
	 * 下载url（one）
	 */
	public static final String URL = "url";
	/**
	 * 下载文件名
	 */
	public static final String TITLE = "title";
	/**
	 * 资源id
	 */
	public static final String RESID = "resId";
	/**
	 * 专辑id
	 */
	public static final String GROUPID = "groupId";
	/**
	 * 专辑名字
	 */
	public static final String GROUPNAME = "groupName";
	/**
	 * 文件类型
	 */
	public static final String FILETYPE = "fileType";
	/**
	 * 文件处理模式操作（自动影响方式）
	 */
	public static final String HANDLETYPE = "handleType";
	/**
	 * 业务标示
	 */
	public static final String TAG = "tag";
	/**
	 * 本地存储路径（one）
	 */
	public static final String LOCALPATH = "localPath";
	/**
	 * 下载速度
	 */
	public static final String SPEED = "speed";
	/**
	 * 下载进度
	 */
	public static final String PROGRESS = "progress";
	/**
	 * 客户端分配下载id（one）
	 */
	public static final String DOWNLOADID = "_id";
	/**
	 * 下载状态（one）
	 */
	public static final String STATUS = "status";
	/**
	 * 图片地址
	 */
	public static final String PICURL = "picUrl";
	/**
	 * 专辑图片地址
	 */
	public static final String GROUPPICURL = "groupPicUrl";
	/**
	 * 记录时间
	 */
	public static final String TIME = "time";
	/**
	 * 记录文件大小
	 */
	public static final String FILESIZE = "fileSize";
	/**
	 * 记录文件已下载大小
	 */
	public static final String DOWNLOADSIZE = "downloadSize";
	/**
	 * 扩展字段1
	 */
	public static final String EXTEND1 = "extend1";

	/**
	 * 扩展字段2
	 */
	public static final String EXTEND2 = "extend2";

	/**
	 * 扩展字段3
	 */
	public static final String EXTEND3 = "extend3";

	/**
	 * 扩展字段4
	 */
	public static final String EXTEND4 = "extend4";

	/**
	 * 扩展字段5
	 */
	public static final String EXTEND5 = "extend5";

	/**
	 * 扩展字段6
	 */
	public static final String EXTEND6 = "extend6";

	/**
	 * 扩展字段7
	 */
	public static final String EXTEND7 = "extend7";

	/**
	 * 扩展字段8
	 */
	public static final String EXTEND8 = "extend8";

	/**
	 * 扩展字段9
	 */
	public static final String EXTEND9 = "extend9";

	/**
	 * 扩展字段10
	 */
	public static final String EXTEND10 = "extend10";

	/**
	 * 建表语句
	 */
	public static final StringBuffer SQL_NAME = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS ").append(TB_NAME).append("( ")
			.append(DownloadResolver.USER_ID).append(" text, ")
			.append(DownloadResolver.URL).append(" text, ")
			.append(DownloadResolver.TITLE).append(" text, ")
			.append(DownloadResolver.PICURL).append(" text, ")
			.append(DownloadResolver.RESID).append(" text, ")
			.append(DownloadResolver.GROUPID).append(" text, ")
			.append(DownloadResolver.GROUPNAME).append(" text, ")
			.append(DownloadResolver.GROUPPICURL).append(" text, ")
			.append(DownloadResolver.FILETYPE).append(" integer, ")
			.append(DownloadResolver.STATUS).append(" integer, ")
			.append(DownloadResolver.HANDLETYPE).append(" integer, ")
			.append(DownloadResolver.TAG).append(" text, ")
			.append(DownloadResolver.LOCALPATH).append(" text, ")
			.append(DownloadResolver.SPEED).append(" integer, ")
			.append(DownloadResolver.PROGRESS).append(" integer, ")
			.append(DownloadResolver.TIME).append(" integer, ")
			.append(DownloadResolver.FILESIZE).append(" integer, ")
			.append(DownloadResolver.DOWNLOADSIZE).append(" integer, ")
			.append(DownloadResolver.EXTEND1).append(" text, ")
			.append(DownloadResolver.EXTEND2).append(" text, ")
			.append(DownloadResolver.EXTEND3).append(" text, ")
			.append(DownloadResolver.EXTEND4).append(" text, ")
			.append(DownloadResolver.EXTEND5).append(" text, ")
			.append(DownloadResolver.EXTEND6).append(" text, ")
			.append(DownloadResolver.EXTEND7).append(" text, ")
			.append(DownloadResolver.EXTEND8).append(" text, ")
			.append(DownloadResolver.EXTEND9).append(" text, ")
			.append(DownloadResolver.EXTEND10).append(" text, ")
			.append(DownloadResolver.DOWNLOADID).append(" integer, ")
			.append("primary key(").append(DownloadResolver.USER_ID)
			.append(" , ").append(DownloadResolver.DOWNLOADID).append(") );");
	/**
	 * 基础默认账户
	 */
	private static final String MYUSERID = "t0";
	/**
	 * 基础表字段
	 */
	private static final String[] columns = { DownloadResolver.DOWNLOADID, // 客户端分配下载id
			DownloadResolver.URL, // 下载url
			DownloadResolver.TITLE, // 下载文件名
			DownloadResolver.RESID, // 资源ID
			DownloadResolver.GROUPID, // 专辑ID
			DownloadResolver.GROUPNAME, // 专辑名字
			DownloadResolver.FILETYPE, // 文件类型
			DownloadResolver.HANDLETYPE, // 文件下载完成后处理类型
			DownloadResolver.TAG, // 业务标示
			DownloadResolver.LOCALPATH, // 本地存储路径
			DownloadResolver.SPEED, // 下载速度
			DownloadResolver.PROGRESS, // 下载进度
			DownloadResolver.STATUS, // 下载状态
			DownloadResolver.PICURL, // 图片地址
			DownloadResolver.GROUPPICURL, // 专辑图片
			DownloadResolver.FILESIZE, // 记录文件大小
			DownloadResolver.DOWNLOADSIZE };// 记录文件已下载的大小

	/**
	 * Used to build content URIs and to read the logged-in user id on each call.
	 */
	private Context context;

	public DownloadResolver(Context context) {
		this.context = context;
		// Both fields are set here, so the context must be non-null; a null one throws at
		// getContentResolver.
		resolver = context.getContentResolver();
	}

	/**
	 * 获取用户登录id，未登录时使用默认账户
	 */
	private String getUserId() {
		// The user id is read again on every call rather than cached, so a change of login takes
		// effect on the next operation.
		String account = PreferPJUtils.getInstance(context).getRLUserId();
		// When StringUtils.isNull reports the stored account as null-like, rows are filed under
		// the fixed default account MYUSERID.
		return StringUtils.isNull(account) ? MYUSERID : account;
	}

	/**
	 * 转义单引号，供拼入查询条件的字符串使用
	 */
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value such as it's inside one literal as 'it''s'. Null
		// passes through, and string concatenation then writes the text null into the selection.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 初始化读取数据
	 */
	private void initDownloadInfo(DownloadInfo d, Cursor c) {
		// Indices 0 to 16 follow the order of the columns array exactly, so every query feeding
		// this method must project columns. Changing either order alone would assign values to the
		// wrong fields.
		d.downloadId = c.getInt(0); // 客户端分配下载id
		d.url = c.getString(1); // 下载url
		d.title = c.getString(2); // 下载文件名
		d.resId = c.getString(3); // 资源id
		d.groupId = c.getString(4); // 专辑id
		d.groupName = c.getString(5); // 专辑名字
		d.fileType = c.getInt(6); // 文件类型
		d.handleType = c.getInt(7); // 文件处理模式
		d.tag = c.getString(8); // 业务标示
		d.localPath = c.getString(9); // 本地存储路径
		d.speed = c.getInt(10); // 下载速度
		d.progress = c.getInt(11); // 下载进度
		d.status = c.getInt(12); // 下载状态
		d.picUrl = c.getString(13); // 图片地址
		d.groupPicUrl = c.getString(14); // 专辑图片
		// Sizes use getLong so values above the int range, such as files over 2 GB, are not
		// truncated.
		d.fileSize = c.getLong(15); // 记录文件总大小
		d.downloadSize = c.getLong(16); // 记录已下载文件大小
	}

	/**
	 * 删除全部
	 */

	public void deleteAll() {
		try {
			// Removes only the current user's rows; records of other accounts stay.
			resolver.delete(getContetnUri(context, TB_NAME), USER_ID + " = '"
					+ getUserId() + "'", null);
		} catch (Exception e) {
			logger.e(e);
		}
	}

	/**
	 * 根据id删除某条数据
	 */
	public void deleteById(int id) {
		try {
			// The numeric id is written as a quoted literal, for example _id='7'. SQLite's integer
			// affinity on the _id column still lets it match the stored 7.
			StringBuffer selection = new StringBuffer(DownloadResolver.USER_ID)
					.append("='").append(getUserId()).append("'")
					.append(" and ").append(DownloadResolver.DOWNLOADID)
					.append("='").append(id).append("'");
			resolver.delete(getContetnUri(context, TB_NAME),
					selection.toString(), null);
		} catch (Exception e) {
			logger.e(e);
		}
	}

	/**
	 * 根据url查询数据库是否存在
	 */
	public boolean isHasInfors(String url) {
		boolean isHasInfos = false;
		try {
			// Only the id column is projected, because only the row count matters.
			Cursor c = resolver.query(getContetnUri(context, TB_NAME),
					new String[] { DownloadResolver.DOWNLOADID },
					DownloadResolver.USER_ID + " = '" + getUserId() + "' and "
							+ DownloadResolver.URL + " = '" + escapeSql(url) + "'", null,
					null);
			c.moveToFirst();
			// Any match counts, including several rows with the same url, which saveUpload can
			// create.
			if (c.getCount() > 0)
				isHasInfos = true;
			c.close();
		} catch (Exception e) {
			logger.e(e);
		}
		// A failed query, including a null cursor that fails at moveToFirst, leaves the result
		// false.
		return isHasInfos;
	}

	/**
	 * 全部暂停
	 */

	public void pauseAll() {
		try {
			ContentValues values = new ContentValues();
			// -2 is the status written for every affected row. queryAllResIdExist reports it as
			// "2".
			values.put(DownloadResolver.STATUS, (byte) -2);
			// Rows already at status -3 are left untouched, and every other row of the current
			// user becomes -2, whatever its status.
			StringBuffer selection = new StringBuffer(DownloadResolver.USER_ID)
					.append("='").append(getUserId()).append("'")
					.append(" and ").append(DownloadResolver.STATUS)
					.append("<>'").append(-3)
					.append("'");
			// Unlike updataAllPause, the count of changed rows is discarded.
			resolver.update(getContetnUri(context, TB_NAME), values,
					selection.toString(), null);
		} catch (Exception e) {
			logger.e(e);
		}
	}

	/**
	 * 查询所有下载信息
	 * order by DownloadResolver.TIME asc 时间升序
	 */

	public List<DownloadInfo> queryAllDownloadInfo() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		DownloadInfo downloadinfos = null;
		Cursor c = null;
		try {
			// TIME is stamped by toContentValues when a record is saved and no update method here
			// changes it, so the ascending sort returns records in the order they were saved.
			c = resolver
					.query(getContetnUri(context, TB_NAME),
							columns,
							USER_ID + " = '" + getUserId() + "'",
							null,
							DownloadResolver.TIME + " asc");
			c.moveToFirst();
			// moveToFirst followed by the count check handles the empty case. The loop reads the
			// current row before moving and stops once move(1) passes the last row.
			if (c.getCount() > 0) {
				while (true) {
					downloadinfos = new DownloadInfo();
					initDownloadInfo(downloadinfos, c);
					list.add(downloadinfos);
					c.move(1);
					if (c.isAfterLast())
						break;
				}
			}
		} catch (Exception e) {
			// On failure, rows read before the error remain in the returned list.
			logger.e(e);
		} finally {
			try {
				// The cursor is closed in finally, so it is released even when reading a row
				// throws.
				if (c != null)
					c.close(); // Cursor 一定要close
			} catch (Exception e2) {
				logger.e(e2);
			}
		}
		return list;
	}

	/**
	 * 根据状态查询所有下载信息 
	 * order by DownloadResolver.TIME asc 时间升序
	 */

	public List<DownloadInfo> queryAllDownloadInfo(boolean isLarger) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		DownloadInfo downloadinfos = null;
		Cursor c = null;
		try {
			// isLarger true keeps only rows whose status equals -3, and false keeps every other
			// status. For example, with statuses -3, -2 and 0, true returns one record and false
			// returns two.
			c = resolver.query(getContetnUri(context, TB_NAME), columns,
					USER_ID
							+ " = '"
							+ getUserId()
							+ "' and "
							+ DownloadResolver.STATUS
							+ (isLarger ? " = " : " <> ")
							+ -3,
					null, DownloadResolver.TIME + " asc");
			c.moveToFirst();
			if (c.getCount() > 0) {
				while (true) {
					downloadinfos = new DownloadInfo();
					initDownloadInfo(downloadinfos, c);
					list.add(downloadinfos);
					c.move(1);
					if (c.isAfterLast())
						break;
				}
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			try {
				if (c != null)
					c.close(); // Cursor 一定要close
			} catch (Exception e2) {
				logger.e(e2);
			}
		}
		return list;
	}

	/**
	 * 查询用户所有的任务id
	 */
	public List<String> queryAllId() {
		List<String> ids = new ArrayList<String>();
		Cursor c = null;
		try {
			c = resolver.query(getContetnUri(context, TB_NAME),
					new String[] { DownloadResolver.DOWNLOADID },
					DownloadResolver.USER_ID + " = '" + getUserId() + "'",
					null, null);
			c.moveToFirst();
			if (c.getCount() > 0) {
				while (true) {
					// Ids come back as strings through getString, so a stored 12 becomes "12". No
					// sort is given, so the order is whatever the provider returns.
					ids.add(c.getString(0));
					c.move(1);
					if (c.isAfterLast())
						break;
				}
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			try {
				if (c != null)
					c.close(); // Cursor 一定要close
			} catch (Exception e2) {
				logger.e(e2);
			}
		}
		return ids;
	}

	/**
	 * 查询是否存在
	 */
	public JSONArray queryAllResIdExist(List<String> resIds) {

		JSONArray arr = new JSONArray();
		Cursor c = null;

		try {
			// Fetches resId and status for all of the current user's rows, then matches them
			// against the caller's list.
			c = resolver.query(getContetnUri(context, TB_NAME),
					new String[] { DownloadResolver.RESID,
							DownloadResolver.STATUS },
					DownloadResolver.USER_ID + " = '" + getUserId() + "'",
					null, null);

			c.moveToFirst();
			if (c.getCount() > 0) {

				// Rows are visited by absolute position, so the moveToFirst above only serves the
				// empty check.
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					String resId = c.getString(0);
					int status = c.getInt(1);

					// remove both tests membership and consumes the entry, so resIds is changed in
					// place. A second row with the same resId matches only if the list held that
					// resId twice. A null list throws and is caught, and the array built so far is
					// returned.
					if (resIds.remove(resId)) {
						JSONObject o = new JSONObject();
						o.put("resId", resId);
						// Status maps to a string code: -2 gives "2", -3 gives "3", -1 or -4 give
						// "4", and any other value, such as 0, gives "1".
						String s = "1";
						if (status == -2) {
							s = "2";
						} else if (status == -3) {
							s = "3";
						} else if (status == -1 || status == -4) {
							s = "4";
						}
						o.put("status", s);
						o.put("exist", "1");
						arr.put(o);
					}
				}
			}

			// Whatever is left in resIds had no row, so each is reported with exist "0" and no
			// status. For example, given [a, b] and one row a with status -2, the result holds a
			// with status "2" and exist "1", then b with exist "0", and resIds ends as [b].
			if (!resIds.isEmpty()) {
				for (String resId : resIds) {
					JSONObject o = new JSONObject();
					o.put("resId", resId);
					o.put("exist", "0");
					arr.put(o);
				}
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			try {
				if (c != null)
					c.close(); // Cursor 一定要close
			} catch (Exception e2) {
				logger.e(e2);
			}
		}
		return arr;
	}

	/**
	 * （客户端分配下载id）根据下载id查询数据库下载信息
	 */

	public DownloadInfo queryDownloadInfoById(int id) {
		DownloadInfo d = null;
		try {
			// Projects columns so initDownloadInfo can read by position. The quoted id matches the
			// integer column, as in deleteById.
			Cursor c = resolver.query(getContetnUri(context, TB_NAME), columns,
					DownloadResolver.USER_ID + " = '" + getUserId() + "' and "
							+ DownloadResolver.DOWNLOADID + " = '" + id + "'",
					null, null);
			c.moveToFirst();
			// Only the first row is read. Null is returned when nothing matches or the query
			// fails.
			if (c.getCount() > 0) {
				d = new DownloadInfo();
				initDownloadInfo(d, c);
			}
			c.close();
		} catch (Exception e) {
			logger.e(e);
		}
		return d;
	}

	/**
	 * 根据状态查询所有下载信息
	 * order by DownloadResolver.TIME asc 时间升序
	 */

	public List<DownloadInfo> queryDownloadInfoByStatus() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		DownloadInfo downloadinfos = null;
		Cursor c = null;
		try {
			// Excludes the four statuses -4, -1, -2 and -3, so only rows with some other status,
			// such as 0, come back, oldest first.
			c = resolver
					.query(getContetnUri(context, TB_NAME),
							columns,
							DownloadResolver.USER_ID
									+ " = '"
									+ getUserId()
									+ "' and "
									+ DownloadResolver.STATUS
									+ " not in "
									+ "(-4,-1,-2,-3)",
							null,
							DownloadResolver.TIME + " asc");
			c.moveToFirst();
			if (c.getCount() > 0) {
				while (true) {
					downloadinfos = new DownloadInfo();
					initDownloadInfo(downloadinfos, c);
					list.add(downloadinfos);
					c.move(1);
					if (c.isAfterLast())
						break;
				}
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (Exception e2) {
				logger.e(e2);
			}
		}
		return list;
	}

	/**
	 * 根据url查询数据库下载信息
	 */
	public DownloadInfo queryDownloadInfoByUrl(String url) {
		DownloadInfo d = null;
		try {
			// The url is escaped before quoting. If several rows share the url, only the first in
			// provider order is returned.
			Cursor c = resolver.query(getContetnUri(context, TB_NAME), columns,
					DownloadResolver.USER_ID + " = '" + getUserId() + "' and "
							+ DownloadResolver.URL + " = '" + escapeSql(url) + "'", null,
					null);
			c.moveToFirst();
			if (c.getCount() > 0) {
				d = new DownloadInfo();
				initDownloadInfo(d, c);
			}
			c.close();
		} catch (Exception e) {
			logger.e(e);
		}
		return d;
	}

	/**
	 * 保存下载信息
	 */
	public Uri saveInfo(DownloadInfo info) {
		try {
			// Inserts only when the current user has no row with this url. When one exists, or the
			// insert fails, the method returns null.
			if (!isHasInfors(info.url)) {
				return resolver.insert(getContetnUri(context, TB_NAME),
						toContentValues(info));
			}
		} catch (Exception e) {
			logger.e(e);
		}
		return null;
	}

	/**
	 * 保存上传信息，不检查是否已存在，强制保存
	 */
	public Uri saveUpload(DownloadInfo info) {
		try {
			// There is no url check, so the same url can be stored repeatedly. Rows are still
			// keyed by user id and download id.
			return resolver.insert(getContetnUri(context, TB_NAME),
					toContentValues(info));
		} catch (Exception e) {
			logger.e(e);
		}
		return null;
	}

	/**
	 * 设置存入数据
	 */
	public ContentValues toContentValues(DownloadInfo info) {
		ContentValues values = new ContentValues();
		// The user id comes from the current login, not from info, so the record is saved under
		// whoever is signed in when this is called.
		values.put(DownloadResolver.USER_ID, getUserId()); // 用户id
		values.put(DownloadResolver.URL, info.url); // 下载url
		values.put(DownloadResolver.TITLE, info.title); // 下载文件名
		values.put(DownloadResolver.RESID, info.resId); // 资源id
		values.put(DownloadResolver.GROUPID, info.groupId); // 专辑id
		values.put(DownloadResolver.GROUPNAME, info.groupName); // 专辑名字
		values.put(DownloadResolver.FILETYPE, info.fileType); // 文件类型
		values.put(DownloadResolver.HANDLETYPE, info.handleType); // 文件处理模式操作（自动影响方式）
		values.put(DownloadResolver.TAG, info.tag); // 业务标示
		values.put(DownloadResolver.LOCALPATH, info.localPath); // 本地存储路径
		values.put(DownloadResolver.SPEED, info.speed); // 下载速度
		values.put(DownloadResolver.PROGRESS, info.progress); // 下载进度
		// downloadId fills the _id key column. Together with the user id it forms the primary key,
		// so the pair identifies one record.
		values.put(DownloadResolver.DOWNLOADID, info.downloadId); // 客户端分配下载id
		values.put(DownloadResolver.STATUS, info.status); // 下载状态
		// TIME is stamped with the current clock on every conversion, and the time-ordered queries
		// sort by it.
		values.put(DownloadResolver.TIME, System.currentTimeMillis());
		values.put(DownloadResolver.PICURL, info.picUrl); // 图片地址
		values.put(DownloadResolver.GROUPPICURL, info.groupPicUrl); // 专辑图片地址
		values.put(DownloadResolver.FILESIZE, info.fileSize); // 记录文件大小
		values.put(DownloadResolver.DOWNLOADSIZE, info.downloadSize); // 记录已下载文件大小
		// 扩展字段
		values.put(DownloadResolver.EXTEND1, info.extend1);
		values.put(DownloadResolver.EXTEND2, info.extend2);
		values.put(DownloadResolver.EXTEND3, info.extend3);
		values.put(DownloadResolver.EXTEND4, info.extend4);
		values.put(DownloadResolver.EXTEND5, info.extend5);
		values.put(DownloadResolver.EXTEND6, info.extend6);
		values.put(DownloadResolver.EXTEND7, info.extend7);
		values.put(DownloadResolver.EXTEND8, info.extend8);
		values.put(DownloadResolver.EXTEND9, info.extend9);
		values.put(DownloadResolver.EXTEND10, info.extend10);
		return values;
	}

	/**
	 * 全部暂停
	 */

	public int updataAllPause() {
		try {
			ContentValues values = new ContentValues();
			values.put(DownloadResolver.STATUS, (byte) -2);
			StringBuffer selection = new StringBuffer(DownloadResolver.USER_ID)
					.append("='").append(getUserId()).append("'")
					.append(" and ").append(DownloadResolver.STATUS)
					.append("<>'").append(-3)
					.append("'");
			// Same value and selection as pauseAll, but returns the number of updated rows, or 0
			// on failure.
			return resolver.update(getContetnUri(context, TB_NAME), values,
					selection.toString(), null);
		} catch (Exception e) {
			logger.e(e);
			return 0;
		}
	}

	/**
	 * （客户端自动分配下载Id）根据下载id更新对应的状态
	 */

	public int updataStates(String id, int type) {
		try {
			ContentValues values = new ContentValues();
			values.put(DownloadResolver.STATUS, type);
			// The string id is escaped and quoted, and it matches the integer _id when it holds
			// digits such as "7". The status is written as given, with no range check.
			StringBuffer selection = new StringBuffer(DownloadResolver.USER_ID)
					.append("='").append(getUserId()).append("'")
					.append(" and ").append(DownloadResolver.DOWNLOADID)
					.append("='").append(escapeSql(id)).append("'");
			return resolver.update(getContetnUri(context, TB_NAME), values,
					selection.toString(), null);
		} catch (Exception e) {
			logger.e(e);
			return 0;
		}

	}

	/**
	 * （客户端自动分配下载Id）根据下载id更新对应的 下载进度、下载速度、状态、文件大小
	 */
	public int updateDownloadInfo(int progress, int speed, int status, int id,
								  long fileSize, long downSize) {
		try {
			// Overwrites progress, speed, status and both sizes in one update, while TIME,
			// localPath and the other columns keep their stored values. Returns the count of
			// updated rows, which is 0 when none matched or the call failed.
			ContentValues values = new ContentValues();
			values.put(DownloadResolver.PROGRESS, progress);
			values.put(DownloadResolver.SPEED, speed);
			values.put(DownloadResolver.STATUS, status);
			values.put(DownloadResolver.FILESIZE, fileSize);
			values.put(DownloadResolver.DOWNLOADSIZE, downSize);
			StringBuffer selection = new StringBuffer(DownloadResolver.USER_ID)
					.append("='").append(getUserId()).append("'")
					.append(" and ").append(DownloadResolver.DOWNLOADID)
					.append("='").append(id).append("'");
			return resolver.update(getContetnUri(context, TB_NAME), values,
					selection.toString(), null);
		} catch (Exception e) {
			logger.e(e);
			return 0;
		}
	}

	/**
	 * （根据下载id）更新文件存储路径
	 */
	public int updateDownloadLocalPath(String downLoadPath, int id) {
		try {
			// Changes only localPath for the current user's record with this id and returns the
			// updated row count, or 0.
			ContentValues values = new ContentValues();
			values.put(DownloadResolver.LOCALPATH, downLoadPath);
			StringBuffer selection = new StringBuffer(DownloadResolver.USER_ID)
					.append("='").append(getUserId()).append("'")
					.append(" and ").append(DownloadResolver.DOWNLOADID)
					.append("='").append(id).append("'");
			return resolver.update(getContetnUri(context, TB_NAME), values,
					selection.toString(), null);
		} catch (Exception e) {
			logger.e(e);
			return 0;
		}
	}

	/**
	 * Updates progress alone for a record addressed by a string id, which is escaped before
	 * quoting. Returns the updated row count, or 0 on failure.
	 */
	public int updateProgress(int progress, String downloadId) {
		try {
			ContentValues values = new ContentValues();
			values.put(DownloadResolver.PROGRESS, progress);
			StringBuffer selection = new StringBuffer(DownloadResolver.USER_ID)
					.append("='").append(getUserId()).append("'")
					.append(" and ").append(DownloadResolver.DOWNLOADID)
					.append("='").append(escapeSql(downloadId)).append("'");
			return resolver.update(getContetnUri(context, TB_NAME), values,
					selection.toString(), null);
		} catch (Exception e) {
			logger.e(e);
			return 0;
		}
	}
}
