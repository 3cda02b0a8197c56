/*
 * Stores each upload as one row of uploadinfo through the app's content resolver and reads it
 * back. save writes every UploadInfo field plus the userPause flag as 1 or 0. toInfo reads the
 * same columns back, and initUploadInfoByUploadId pairs the result with the flag. The queries log
 * failures and return null or an empty list instead of throwing, closing their cursor in every
 * case. Column names in SQL_NAME, save and toInfo must match; the description lives in column
 * descr.
 */
package com.zaldavan.orm.lib.cibase.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.zaldavan.orm.base.db.IResolver;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.upload.aidl.UploadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploads, kept in the app's database (table uploadinfo) so that they resume after a
 * restart. userPause marks an upload the user paused, which is not resumed by itself.
 */
public class UploadInfoResolver extends IResolver {
    public static final String TB_NAME = "uploadinfo";
    /**
     * uploadId is the primary key; state, userPause and the times are integers, and progress is
     * real.
     */
    public static final String SQL_NAME = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "(uploadId text primary key, "
            + "sourceId text, sourceParam text, localUrl text, url text, uploadName text, descr text, "
            + "fileSize integer, fileType integer, fileCreateTime integer, createTime integer, targetId text, "
            + "curPosUrl text, curUploadUrl text, curStatus text, state integer, progress real, "
            + "showNotify integer, userPause integer)";
    private final ContentResolver resolver;
    private final Context context;

    public UploadInfoResolver(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Always an insert, never an update; a row already holding this uploadId is left to the
     * provider's handling of the primary key.
     */
    public void save(UploadInfo info, boolean userPause) {
        ContentValues v = new ContentValues();
        v.put("uploadId", info.getUploadId());
        v.put("sourceId", info.getSourceId());
        v.put("sourceParam", info.getSourceParam());
        v.put("localUrl", info.getLocalUrl());
        v.put("url", info.getUrl());
        v.put("uploadName", info.getUploadName());
        v.put("descr", info.getDesc());
        v.put("fileSize", info.getFileSize());
        v.put("fileType", info.getFileType());
        v.put("fileCreateTime", info.getFileCreateTime());
        v.put("createTime", info.getCreateTime());
        v.put("targetId", info.getTargetId());
        v.put("curPosUrl", info.getCurPosUrl());
        v.put("curUploadUrl", info.getCurUploadUrl());
        v.put("curStatus", info.getCurStatus());
        v.put("state", info.getState());
        v.put("progress", info.getProgress());
        v.put("showNotify", info.getShowNotify());
        // Stored as 1 or 0, and read back as true only for 1.
        v.put("userPause", userPause ? 1 : 0);
        resolver.insert(getContetnUri(context, TB_NAME), v);
    }

    /**
     * Expects the cursor to sit on a row. getColumnIndexOrThrow throws when a column is absent,
     * which the callers catch; userPause is not read here.
     */
    private static UploadInfo toInfo(Cursor c) {
        UploadInfo info = new UploadInfo();
        info.setUploadId(c.getString(c.getColumnIndexOrThrow("uploadId")));
        info.setSourceId(c.getString(c.getColumnIndexOrThrow("sourceId")));
        info.setSourceParam(c.getString(c.getColumnIndexOrThrow("sourceParam")));
        info.setLocalUrl(c.getString(c.getColumnIndexOrThrow("localUrl")));
        info.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        info.setUploadName(c.getString(c.getColumnIndexOrThrow("uploadName")));
        info.setDesc(c.getString(c.getColumnIndexOrThrow("descr")));
        info.setFileSize(c.getLong(c.getColumnIndexOrThrow("fileSize")));
        info.setFileType(c.getInt(c.getColumnIndexOrThrow("fileType")));
        info.setFileCreateTime(c.getLong(c.getColumnIndexOrThrow("fileCreateTime")));
        info.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
        info.setTargetId(c.getString(c.getColumnIndexOrThrow("targetId")));
        info.setCurPosUrl(c.getString(c.getColumnIndexOrThrow("curPosUrl")));
        info.setCurUploadUrl(c.getString(c.getColumnIndexOrThrow("curUploadUrl")));
        info.setCurStatus(c.getString(c.getColumnIndexOrThrow("curStatus")));
        info.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        info.setProgress(c.getFloat(c.getColumnIndexOrThrow("progress")));
        info.setShowNotify(c.getInt(c.getColumnIndexOrThrow("showNotify")));
        return info;
    }

    /**
     * The upload and whether the user paused it; null when there is none.
     */
    public Pair<UploadInfo, Boolean> initUploadInfoByUploadId(String uploadId) {
        Cursor c = null;
        try {
            c = resolver.query(getContetnUri(context, TB_NAME), null, "uploadId=?", new String[]{uploadId}, null);
            // Only the first matching row is read; no match, a null cursor or an exception all
            // give null.
            if (c != null && c.moveToFirst()) {
                return new Pair<UploadInfo, Boolean>(toInfo(c), c.getInt(c.getColumnIndexOrThrow("userPause")) == 1);
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            // Closed on every path, including the early return and the caught exception.
            if (c != null) c.close();
        }
        return null;
    }

    public UploadInfo queryUploadInfoByUploadId(String uploadId) {
        Pair<UploadInfo, Boolean> pair = initUploadInfoByUploadId(uploadId);
        return pair == null ? null : pair.first;
    }

    /**
     * The uploads not done yet, oldest first.
     */
    public List<String> queryAllUploadId() {
        List<String> ids = new ArrayList<String>();
        Cursor c = null;
        try {
            // Rows whose state is not 1, ordered by createTime ascending; only the id column is
            // fetched, so index 0 is uploadId.
            c = resolver.query(getContetnUri(context, TB_NAME), new String[]{"uploadId"}, "state<>?",
                    new String[]{"1"}, "createTime asc");
            while (c != null && c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (c != null) c.close();
        }
        // Empty, never null, when there are no rows or an error occurs.
        return ids;
    }

    public void delete(String uploadId) {
        resolver.delete(getContetnUri(context, TB_NAME), "uploadId=?", new String[]{uploadId});
    }

    public void deleteAll() {
        // No selection, so every row of the table is deleted.
        resolver.delete(getContetnUri(context, TB_NAME), null, null);
    }
}
