/*
 * Stores per-video play records in the playextends table through the ContentResolver, keyed by
 * video id plus a userId column that every insert sets to the constant MYUSERID and every query
 * filters on. Single saves and updates also copy the play history into BaseApplication's inner
 * key/value store under "playextends". The query methods turn rows into PlayExtends objects, a
 * map, a list or a count; each catches and logs any exception and returns what it has built so
 * far, so callers get an empty result, 0 or null rather than an error.
 */
package com.zaldavan.orm.lib.cibase.player.cache;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.db.DBFactory;
import com.zaldavan.orm.base.db.IResolver;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NotProguard
public class PlayExtendsResolver extends IResolver {

    public static final String TB_NAME = "playextends";
    /**
     * playHistory value that marks a video as fully played; queryPDU counts rows holding it.
     */
    public static final String PLAY_OVER = "over";
    private static final String SYNCSTATUS = "syncstatus";
    private static final String VIDEOID = "videoId";
    private static final String MYUSERID = "t0";
    private static final String USERID = "userId";
    private static final String PLAYHISTORY = "playHistory";
    private static final String CREDIT = "credit";
    private static final String INTEGRATION = "integration";
    /**
     * Column order that queryAllFailed and queryByVideoId read by index: 0 videoId, 1 integration,
     * 2 credit, 3 playHistory, 4 syncstatus. Reordering this array means changing those index
     * reads too.
     */
    private static final String[] ARGS = new String[]{VIDEOID, INTEGRATION, CREDIT, PLAYHISTORY, SYNCSTATUS};
    /**
     * The table keys on videoId and userId together, so one video can have one row per userId
     * value.
     */
    public static final StringBuffer SQL_NAME = new StringBuffer()
            .append("CREATE TABLE IF NOT EXISTS ").append(TB_NAME).append("( ").append(VIDEOID).append(" text, ")
            .append(INTEGRATION).append(" integer, ").append(CREDIT).append(" integer, ").append(SYNCSTATUS).append(" integer, ")
            .append(USERID).append(" text, ")
            .append(PLAYHISTORY).append(" text ,").append(" primary key(").append(VIDEOID).append(",")
            .append(USERID).append(" ));");
    private ContentResolver resolver = null;
    private Context cxt;

    public PlayExtendsResolver(Context cxt) {
        super();
        this.cxt = cxt;
        this.resolver = cxt.getContentResolver();
    }

    /**
     * The userId column is always filled with MYUSERID rather than anything from pe, and the
     * boolean sync flag becomes 1 or 0 so queries can compare it with '0'.
     */
    public static ContentValues toContentValues(PlayExtends pe) {
        ContentValues values = null;
        values = new ContentValues();
        values.put(VIDEOID, pe.getVideoId());
        values.put(INTEGRATION, pe.getIntegration());
        values.put(CREDIT, pe.getCredit());
        values.put(PLAYHISTORY, pe.getPlayHistory());
        values.put(SYNCSTATUS, pe.isSyncStatus() ? 1 : 0);
        values.put(USERID, MYUSERID);
        return values;
    }

    public void deleteAll() {
        try {
            // No selection is given, so every row is removed, for every userId value.
            resolver.delete(getContetnUri(cxt, TB_NAME), null, null);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * 询所有没有同步成功的信息
     */
    public List<PlayExtends> queryAllFailed() {
        List<PlayExtends> out = new ArrayList<PlayExtends>();
        try {
            Cursor cursor = resolver.query(getContetnUri(cxt, TB_NAME), ARGS, SYNCSTATUS + " ='0' and " + USERID + " = '"
                    + MYUSERID + "'", null, null);
            cursor.moveToFirst();
            // The loop reads the row under the cursor, then moves one row forward until it is past
            // the last row; the count check keeps an empty result from reading a missing first
            // row.
            if (cursor.getCount() > 0) {
                do {
                    PlayExtends temp = new PlayExtends();
                    temp.setVideoId(cursor.getString(0));
                    temp.setIntegration(cursor.getInt(1));
                    temp.setCredit(cursor.getInt(2));
                    temp.setPlayHistory(cursor.getString(3));
                    temp.setSyncStatus((cursor.getInt(4) == 1));
                    out.add(temp);
                    cursor.move(1);
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        } catch (Exception e) {
            logger.e(e);
        }
        // Empty when no row has syncstatus 0 or when the query throws; a failure part-way through
        // returns the rows read so far.
        return out;
    }

    /**
     * 询所有播放记录
     */
    public Map<String, String> queryAllHistory() {
        Map<String, String> out = new HashMap<String, String>();
        try {
            Cursor cursor = resolver.query(getContetnUri(cxt, TB_NAME), new String[]{VIDEOID, PLAYHISTORY}, USERID + " = '"
                    + MYUSERID + "'", null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    // Video ids are unique within one userId because of the primary key, so no map
                    // entry is overwritten.
                    out.put(cursor.getString(0), cursor.getString(1));
                    cursor.move(1);
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        } catch (Exception e) {
            logger.e(e);
        }
        return out;
    }

    /**
     * 查询所有的播放产品id
     */
    public List<String> queryAllIds() {
        List<String> out = new ArrayList<String>();
        try {
            Cursor cursor = resolver.query(getContetnUri(cxt, TB_NAME), new String[]{VIDEOID}, USERID + " = '"
                    + MYUSERID + "'", null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    out.add(cursor.getString(0));
                    cursor.move(1);
                } while (!cursor.isAfterLast());
            }
            cursor.close();
        } catch (Exception e) {
            logger.e(e);
        }
        return out;
    }

    public PlayExtends queryByVideoId(String videoId) {
        PlayExtends out = null;
        try {
            Cursor cursor = resolver.query(getContetnUri(cxt, TB_NAME), ARGS, VIDEOID + " =? and " + USERID + " = '"
                    + MYUSERID + "'", new String[]{videoId}, null);
            cursor.moveToFirst();
            // Only the first matching row is read; null means there is no row for this video and
            // MYUSERID, or the query failed.
            if (cursor.getCount() > 0) {
                out = new PlayExtends();
                out.setVideoId(cursor.getString(0));
                out.setIntegration(cursor.getInt(1));
                out.setCredit(cursor.getInt(2));
                out.setPlayHistory(cursor.getString(3));
                out.setSyncStatus((cursor.getInt(4) == 1));
            }
            cursor.close();
        } catch (Exception e) {
            logger.e(e);
        }
        return out;

    }

    /**
     * 询累计播出节目单
     */
    public int queryPDU() {
        int out = 0;
        try {
            // count(*) returns one row even when nothing matches, so out is 0 then; three rows
            // whose playHistory is "over" give 3.
            Cursor cursor = resolver.query(getContetnUri(cxt, TB_NAME), new String[]{"count(*)" + " AS count"}, USERID + " = '"
                    + MYUSERID + "' and " + PLAYHISTORY + "='" + PLAY_OVER + "'", null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                out = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            logger.e(e);
        }
        return out;
    }

    public Uri save(PlayExtends u) {
        try {
            // The history goes to the app key/value store before the database write, so it is
            // recorded even if the insert then fails.
            BaseApplication.getInstance().setInnerKeyValue("playextends", u.getVideoId(), u.getPlayHistory());
            PlayExtends pe = queryByVideoId(u.getVideoId());
            if (pe != null && !pe.isSyncStatus()) {
                // 如果新数据存在 并且同步状态为false 那原数据里有积分体力 修改后还原回去
                u.setCredit(pe.getCredit());
                u.setIntegration(pe.getIntegration());
                u.setPlayHistory(pe.getPlayHistory());
                return resolver.insert(getContetnUri(cxt, TB_NAME), toContentValues(u));
            } else {
                // When no row exists or the existing row is already synced, u is inserted with its
                // own values.
                return resolver.insert(getContetnUri(cxt, TB_NAME), toContentValues(u));
            }
        } catch (Exception e) {
            logger.e(e);
        }
        // Also returned when an exception was caught and logged.
        return null;
    }

    /**
     * Builds one insert operation per non-null element and applies them as a single batch under
     * the authority from DBFactory. It returns null in every case, and a null or empty list skips
     * the batch entirely.
     */
    public Uri saveAll(List<PlayExtends> u) {
        if (u != null) {
            if (u.size() == 0) {
                return null;
            }

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (PlayExtends gd : u) {
                if (gd == null) {
                    continue;
                }
                ops.add(ContentProviderOperation.newInsert(getContetnUri(cxt, TB_NAME)).withValues(toContentValues(gd)).build());
            }
            try {
                resolver.applyBatch(DBFactory.getInstance(cxt).getDbAuthority(), ops);
            } catch (Exception e) {
                logger.e(e);
            }
            return null;
        }
        return null;
    }

    /**
     * 数改数据同步状态
     *
     * @param status
     * @param videoId
     * @param playHistory
     */
    public void update(boolean status, String videoId, String playHistory) {
        try {
            PlayExtends pe = queryByVideoId(videoId);
            // With no existing row, a new one is saved with integration and credit left at 0; save
            // also writes the key/value copy, so this path returns here.
            if (pe == null) {
                pe = new PlayExtends();
                pe.setVideoId(videoId);
                pe.setSyncStatus(status);
                pe.setPlayHistory(playHistory);
                save(pe);
                return;
            }
            BaseApplication.getInstance().setInnerKeyValue("playextends", videoId, playHistory);
            ContentValues values = new ContentValues();
            values.put(PLAYHISTORY, playHistory);
            values.put(SYNCSTATUS, status ? 1 : 0);
            // The selection matches videoId only, so rows for this video under any userId value
            // get the new history and sync flag.
            resolver.update(getContetnUri(cxt, TB_NAME), values, "videoId=?", new String[]{videoId});
        } catch (Exception e) {
            logger.e(e);
        }

    }
}
