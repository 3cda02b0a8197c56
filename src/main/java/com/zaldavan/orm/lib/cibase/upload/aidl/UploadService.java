/*
 * Runs a service that keeps a queue of upload tasks and marks at most one of them as running.
 * Tasks come in through the binder stub or are rebuilt from the resolver in onCreate; each gets an
 * Uploader in map under its upload id, and ids waiting to run sit in wait, next one at index 0.
 * currentUploadId names the running task: a pause puts it back at the head of wait, a user pause
 * drops it. The shared listener turns Uploader callbacks into package-only broadcasts and progress
 * notifications, and after a success or failure starts the next queued task.
 */
package com.zaldavan.orm.lib.cibase.upload.aidl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Pair;
import android.widget.RemoteViews;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.cibase.upload.UploadInfoResolver;
import com.zaldavan.orm.lib.cibase.upload.Uploader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NotProguard
public class UploadService extends Service {

    /**
     * Upper bound on how many queued ids startAllUpload tries to start per call; with 1 and a
     * single currentUploadId, one call starts at most one task.
     */
    private final static int SIZE = 1;

    public static final String ACTION_CANCEL_NOTICE = "com.zaldavan.orm.lib.cibase.action_cancel_notice";
    /**
     * 上传服务相关
     */
    public static final String ACTION_UPLOAD_STATUS = "com.zaldavan.orm.lib.cibase.action.upload.status";

    public static final String ACTION_UPLOAD_PROGRESS = "com.zaldavan.orm.lib.cibase.action.upload.progress";

    /**
     * Uploader for each known upload id; entries stay after success or failure until delete or
     * deleteAll removes them.
     */
    private Map<String, Uploader> map = null;

    /**
     * Id of the running task, or null when none runs; startOnTask sets it, and the listener,
     * pause, userPause and delete clear it.
     */
    private String currentUploadId = null;

    /**
     * Ids waiting to run, in start order; startAllUpload always takes index 0, and pause
     * re-inserts a stopped task there so it resumes first.
     */
    private List<String> wait = null;

    private UploadInfoResolver resolver = null;
    private NotificationManager nm = null;
    /**
     * Notifications keyed by uploadId.hashCode(), the same int passed to NotificationManager, so
     * ids with equal hash codes share one notification.
     */
    private Map<Integer, Notification> nMap = new HashMap<Integer, Notification>();

    /**
     * Shared by every Uploader created here; each callback broadcasts the marshalled UploadInfo
     * under extra_object, and setPackage keeps delivery inside this app.
     */
    private Uploader.UploadListener listener = new Uploader.UploadListener() {
        // Clears currentUploadId first so that startAllUpload at the end starts the head of wait
        // without pausing the finished task and re-queuing it at the head.
        @Override
        public void onSuccess(UploadInfo info) {
            logger.e("-----upload-----success------");
            // 成功
            if (currentUploadId != null && currentUploadId.equals(info.getUploadId())) {
                currentUploadId = null;
            }

            // Only tasks with showNotify equal to 1 ever get a notification, so only they have one
            // to remove.
            if (info.getShowNotify() == 1) {
                dismissNotification(info.getUploadId());
            }

            Intent intent = new Intent(ACTION_UPLOAD_STATUS);
            intent.setPackage(getPackageName());
            intent.putExtra("extra_object", UploadInfo.marshall(info));
            sendBroadcast(intent);
            // Advances the queue; does nothing while NetworkUtil reports no connection.
            startAllUpload();
        }

        @Override
        public void onProgress(UploadInfo info) {
            logger.e(info.getProgress());
            // Creates or updates the task's notification on each progress callback.
            if (info.getShowNotify() == 1) {
                // 需要展示通知
                showNotification(getBaseContext(), info);
            }

            Intent intent = new Intent(ACTION_UPLOAD_PROGRESS);
            intent.setPackage(getPackageName());
            intent.putExtra("extra_object", UploadInfo.marshall(info));
            sendBroadcast(intent);
        }

        @Override
        public void onFailed(UploadInfo info) {
            logger.e("-----upload-----faild------");
            if (info.getShowNotify() == 1) {
                // 需要展示通知
                dismissNotification(info.getUploadId());
            }
            // 失败
            if (currentUploadId != null && currentUploadId.equals(info.getUploadId())) {
                currentUploadId = null;
            }
            Intent intent = new Intent(ACTION_UPLOAD_STATUS);
            intent.setPackage(getPackageName());
            intent.putExtra("extra_object", UploadInfo.marshall(info));
            sendBroadcast(intent);
            // Handled like success: the failed id is not put back in wait, and the next queued id
            // starts.
            startAllUpload();
        }

        // Status changes only broadcast; currentUploadId and wait are left untouched.
        @Override
        public void onStatusChanged(UploadInfo info) {
            Intent intent = new Intent(ACTION_UPLOAD_STATUS);
            intent.setPackage(getPackageName());
            intent.putExtra("extra_object", UploadInfo.marshall(info));
            sendBroadcast(intent);
        }
    };

    /**
     * Registers a task and appends its id to wait without starting it; a repeated id replaces the
     * map entry but leaves a second copy in wait.
     */
    private void createUpload(UploadInfo info) {
        Uploader uploader = new Uploader(resolver, info, info.getUploadId());
        uploader.setUploadListener(listener);
        map.put(info.getUploadId(), uploader);
        wait.add(info.getUploadId());
    }

    /**
     * Pauses first so a running task is stopped; that pause re-queues the id, which the wait
     * removal below undoes. An exception is only logged, and the steps after the failing one are
     * skipped.
     */
    private void delete(String upload_id) {
        pause(upload_id);
        try {
            if (map.containsKey(upload_id)) {
                map.remove(upload_id);
            }
            if (currentUploadId != null && currentUploadId.equals(upload_id)) {
                currentUploadId = null;
            }
            if (wait.contains(upload_id)) {
                wait.remove(upload_id);
            }
            resolver.delete(upload_id);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Same as delete for every task: the running one is paused, then map, wait and the resolver's
     * records are cleared.
     */
    private void deleteAll() {
        pauseAll();
        try {
            map.clear();
            currentUploadId = null;
            wait.clear();
            resolver.deleteAll();
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Uses the same hash-code id as showNotification, so cancel removes the notification that was
     * posted for this task.
     */
    private void dismissNotification(String uploadId) {
        nMap.remove(uploadId.hashCode());
        nm.cancel(uploadId.hashCode());
    }

    /**
     * Rebuilds an Uploader for each id the resolver returns; ids whose pair flag is false join
     * wait in the returned order, the rest are only kept in map. Nothing starts here.
     */
    private void init() {
        List<String> l = resolver.queryAllUploadId();
        for (int i = 0; i < l.size(); i++) {
            Uploader d = new Uploader(resolver);
            Pair<UploadInfo, Boolean> pair = resolver.initUploadInfoByUploadId(l.get(i));
            d.setUploadId(l.get(i));
            d.setInfo(pair.first);
            d.setUploadListener(listener);
            if (!pair.second) {
                wait.add(l.get(i));
            }
            map.put(l.get(i), d);
        }
    }

    /**
     * Acts only on the running task; any other id, or null, is ignored. The stopped id moves to
     * index 0 of wait, with an earlier copy removed first, so startAllUpload resumes it before the
     * rest.
     */
    private void pause(String upload_id) {
        if (currentUploadId != null && currentUploadId.equals(upload_id)) {
            // upload_id的上传正在进行
            if (map.containsKey(upload_id)) {
                map.get(upload_id).pause();
            }

            currentUploadId = null;
            if (wait.contains(upload_id)) {
                wait.remove(upload_id);
            }
            wait.add(0, upload_id);
        }
    }

    /**
     * With nothing running, currentUploadId is null and pause does nothing.
     */
    private void pauseAll() {
        pause(currentUploadId);
    }

    /**
     * Builds the notification once per hash-code id and reuses it; later calls only change its
     * title and progress and post it again.
     */
    private void showNotification(Context context, UploadInfo info) {
        Notification n = nMap.get(info.getUploadId().hashCode());
        if (n == null) {
            // 创建
            n = new Notification(
                    com.zaldavan.orm.lib.ci.R.drawable.orm_app_icon, info.getUploadName(), System.currentTimeMillis());
            RemoteViews contentView = new RemoteViews(getPackageName(),
                    com.zaldavan.orm.lib.ci.R.layout.v_notify_progress_layout);
            contentView.setImageViewResource(com.zaldavan.orm.lib.ci.R.id.image, com.zaldavan.orm.lib.ci.R.drawable.orm_app_icon);
            n.contentView = contentView;
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent iClose = new Intent(ACTION_CANCEL_NOTICE);
            // Every notification uses request code 0 for the same ACTION_CANCEL_NOTICE intent, so
            // FLAG_CANCEL_CURRENT cancels the PendingIntent held by any earlier one.
            n.contentIntent = PendingIntent.getBroadcast(context, 0, iClose, PendingIntent.FLAG_CANCEL_CURRENT);
            nMap.put(info.getUploadId().hashCode(), n);
        }
        n.contentView.setTextViewText(com.zaldavan.orm.lib.ci.R.id.title, info.getUploadName());
        // The bar's maximum is 100 and progress is cast to int, dropping any fraction.
        n.contentView.setProgressBar(com.zaldavan.orm.lib.ci.R.id.progressBar, 100, (int) info.getProgress(), false);
        nm.notify(info.getUploadId().hashCode(), n);
    }

    /**
     * Starts the head of wait when online. The loop makes up to SIZE attempts and stops at the
     * first refusal, such as when the head is already running.
     */
    private void startAllUpload() {
        logger.e("---wait.size()----" + wait.size());
        if (!NetworkUtil.getIS_CONNECTED()) {
            return;
        }
        if (wait.size() > 0) {
            for (int i = 0; i < SIZE; i++) {
                if (wait.size() > 0) {
                    if (!startUpload(wait.get(0))) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

    }

    /**
     * Marks the id current before its Uploader starts, then takes it out of wait so the queue does
     * not start it again.
     */
    private void startOnTask(String upload_id) {
        currentUploadId = upload_id;
        if (map.containsKey(upload_id)) {
            map.get(upload_id).startDownload();
        }
        if (wait.contains(upload_id)) {
            wait.remove(upload_id);
        }
    }

    /**
     * Returns true only when it started a task: false when offline or when the id is already
     * running; otherwise a different running task is paused first. Example: current A, wait [B,
     * C]; startUpload(C) pauses A giving [A, B, C], then starts C leaving [A, B].
     */
    private synchronized boolean startUpload(String upload_id) {
        if (!NetworkUtil.getIS_CONNECTED()) {
            return false;
        }
        if (currentUploadId == null) {
            startOnTask(upload_id);
            return true;
        }
        if (!currentUploadId.equals(upload_id)) {
            pause(currentUploadId);
            startOnTask(upload_id);
            return true;
        }
        logger.d("current upload now !!!!!");
        return false;
    }

    /**
     * Like pause, but calls the Uploader's userPause and drops the id from wait instead of
     * re-queuing it, so startAllUpload will not resume it; it stays only in map.
     */
    private void userPause(String uploadId) {
        if (currentUploadId != null && currentUploadId.equals(uploadId)) {
            // upload_id的上传正在进行
            if (map.containsKey(uploadId)) {
                map.get(uploadId).userPause();
            }

            currentUploadId = null;
            if (wait.contains(uploadId)) {
                wait.remove(uploadId);
            }
        }
    }

    private void userPauseAll() {
        userPause(currentUploadId);
    }

    private IUploadService.Stub mBinder = new IUploadService.Stub() {

        @Override
        public void addTask(UploadInfo info) {
            // Only queues the task; it starts on a later startTask or stopAll call, or after the
            // running upload finishes.
            createUpload(info);
        }

        @Override
        public void startTask(String uploadId) {
            startUpload(uploadId);
        }

        @Override
        public boolean containsTask(String uploadId) {
            logger.e("---------------------www--------------------------------------" + currentUploadId);
            // True only for the running task, not for queued or paused ones.
            return currentUploadId != null && currentUploadId.equals(uploadId);
        }

        @Override
        public void setTaskShowNotify(String uploadId, boolean show) {
            // true removes the running task from the queue via userPause; false pauses it and puts
            // it back at the head of wait. Both ignore an id that is not running.
            if (show) {
                userPause(uploadId);
            } else {
                pause(uploadId);
            }
        }

        @Override
        public void setAllPaused(boolean paused) {
            // Same split as setTaskShowNotify, applied to whichever task is running.
            if (paused) {
                userPauseAll();
            } else {
                pauseAll();
            }
        }

        @Override
        public boolean isUploading() {
            return currentUploadId != null;
        }

        @Override
        public void removeTask(String uploadId) {
            delete(uploadId);
        }

        @Override
        public void cancelAll() {
            deleteAll();
        }

        @Override
        public UploadInfo getTask(String uploadId) {
            // Reads the stored record, not the in-memory Uploader; any exception becomes null.
            try {
                return resolver.queryUploadInfoByUploadId(uploadId);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public List<UploadInfo> getAllTasks() {
            return null;
        }

        @Override
        public void stopAll() {
            // Runs startAllUpload, which starts the head of wait when connected.
            startAllUpload();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        resolver = new UploadInfoResolver(this);

        // map, wait and resolver must all exist before init below fills the collections from the
        // resolver.
        map = Collections.synchronizedMap(new HashMap<String, Uploader>());
        currentUploadId = null;
        wait = Collections.synchronizedList(new ArrayList<String>());
        init();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding pauses the running task and re-queues it at the head of wait.
        pauseAll();
        return super.onUnbind(intent);
    }
}
