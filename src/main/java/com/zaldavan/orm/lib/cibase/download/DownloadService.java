/*
 * Runs download commands sent as intents and keeps DownloadResolver records in step with
 * FileDownloader tasks. onStartCommand picks a command by intent action and reads a DownloadInfo
 * from the "info" extra. Every task shares one listener, which turns each callback into a numeric
 * status and stores progress, speed and sizes through updateTaskStatus, then broadcasts
 * DOWNLOADCHANGE. A record's downloadId is the id of the task that created it. Restarts rebuild a
 * task from the stored url and the folder chosen by taskPath, so that callbacks, which look
 * records up by task id, land on the same record. Bulk work runs on new threads, and stopAllTasks
 * runs again in onDestroy.
 */
package com.zaldavan.orm.lib.cibase.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.dl.DownloadInfo;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.List;

public class DownloadService extends Service {
    /**
     * Built once when the class loads. Tasks are written under this directory unless they were
     * created with the "downloadinext" preference set to "1" while an SD card path was known.
     */
    private static String downloadPath = DirUtils.getInstance().getBigFileDir() + "download";
    /**
     * Set in onCreate only when an external SD card path is found; while it is null every task
     * goes to downloadPath.
     */
    private String videoPath = null;

    /**
     * Created in onCreate; every record read and write in this service goes through it.
     */
    private DownloadResolver resolver = null;

    @Override
    @NotProguard
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so commands arrive only through onStartCommand.
        return null;
    }

    /**
     * Shared by every task this service creates. Status codes: pending 1, progress 3, completed
     * -3, paused -2, error -1, warn -4. connected stores the target path and does not change the
     * status.
     */
    private FileDownloadListener listener = new FileDownloadListener() {
        @Override
        @NotProguard
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            logger.d("===========pending===========id:" + task.getId() + " status:" + task.getStatus());
            updateTaskStatus(task, 1);
        }

        @Override
        @NotProguard
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            logger.d("===========progress===========id:" + task.getId() + " status:" + task.getStatus() +
                    " completeSize:" + task.getSmallFileSoFarBytes() + "  totalSize:" + task.getSmallFileTotalBytes());
            updateTaskStatus(task, 3);
        }

        @Override
        @NotProguard
        protected void completed(BaseDownloadTask task) {
            logger.d("===========completed===========id:" + task.getId() + " status:" + task.getStatus());
            updateTaskStatus(task, -3);
        }

        @Override
        @NotProguard
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            logger.d("===========paused===========id:" + task.getId() + " status:" + task.getStatus());
            updateTaskStatus(task, -2);
        }

        @Override
        @NotProguard
        protected void error(BaseDownloadTask task, Throwable e) {
            logger.d("===========error===========id:" + task.getId() + " status:" + task.getStatus());
            updateTaskStatus(task, -1);
        }

        @Override
        @NotProguard
        protected void warn(BaseDownloadTask task) {
            logger.d("===========warn===========id:" + task.getId() + " status:" + task.getStatus());
            updateTaskStatus(task, -4);
        }

        @Override
        @NotProguard
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            logger.d("===========connected===========localPath:" + task.getTargetFilePath());
            // The target file path is saved once the connection is made, so the delete-with-file
            // commands can find the file later.
            updateLocalPath(task);
        }
    };


    @Override
    @NotProguard
    public void onCreate() {
        super.onCreate();
        resolver = new DownloadResolver(this);


        String sdCard = FileUtils.getExtSDCardPath();
        if (!StringUtils.isNull(sdCard)) {
            // Ends in a separator and is passed to setPath with the directory flag, so the file
            // name comes from the download.
            videoPath = sdCard + File.separator + "icourses/video/";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAllTasks();
    }

    @Override
    @NotProguard
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // CREATE, START, PAUSE, DELETE and DELTETFILE dereference info, so intents with those
            // actions must carry the "info" extra.
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("info");
            if (DownloadManager.CREATE.equals(action)) {
                BaseDownloadTask task = FileDownloader.getImpl().create(info.url);
                task.setListener(listener);
                String dlInNext = PreferPJUtils.getInstance(this).getKeyValue("downloadinext");
                // Example: with "downloadinext" set to "1" and an SD card found, the file goes
                // under videoPath. If either is missing, it goes under downloadPath.
                String path = "1".equals(dlInNext) && videoPath != null ? videoPath : downloadPath;
                task.setPath(path, true);
                // The record is keyed by the task id and saved before start(), so that the first
                // listener callback already finds it.
                info.downloadId = task.getId();
                resolver.saveInfo(info);
                task.start();

                // The broadcast carries the record with its new downloadId, so callers can address
                // the task in later commands.
                Intent callbackIntent = new Intent(DownloadManager.CALLBACK_CAREATE);
                callbackIntent.putExtra("info", info);
                sendBroadcast(callbackIntent);
                return START_STICKY;
            } else if (DownloadManager.START.equals(action)) {
                startTask(info.downloadId);
                return START_STICKY;
            } else if (DownloadManager.STARTALL.equals(action)) {
                startAllTasks();
                return START_STICKY;
            } else if (DownloadManager.PAUSE.equals(action)) {
                logger.e("====>pause" + info.downloadId);
                FileDownloader.getImpl().pause(info.downloadId);
                return START_STICKY;
            } else if (DownloadManager.PAUSEALL.equals(action)) {
                FileDownloader.getImpl().pauseAll();
                return START_STICKY;
            } else if (DownloadManager.DELETE.equals(action)) {
                removeTask(info.downloadId);
                return START_STICKY;
            } else if (DownloadManager.DELTETFILE.equals(action)) {
                removeTaskAndFile(info.downloadId);
                return START_STICKY;
            } else if (DownloadManager.DELETEALL.equals(action)) {
                removeAllTasks();
                return START_STICKY;
            } else if (DownloadManager.DELETEDELETEFILE.equals(action)) {
                removeAllTasksAndFiles();
                return START_STICKY;
            } else if (DownloadManager.STOPALL.equals(action)) {
                stopAllTasks();
                return START_STICKY;
            } else if (DownloadManager.CHANGE_DOWNLOAD_SIZE.equals(action)) {
                // Re-reads the thread limit and restarts unfinished tasks. Like unknown actions,
                // it falls through to the final return.
                restoreUnfinishedTasks();
            }
        }
        return START_STICKY;
    }

    // 开始任务
    private void startTask(int id) {
        // An id with no stored record is ignored. Otherwise a fresh task is built from the stored
        // url and folder, because FileDownloader tasks are identified by url and path.
        DownloadInfo info = resolver.queryDownloadInfoById(id);
        if (info == null) {
            return;
        }
        BaseDownloadTask task = FileDownloader.getImpl().create(info.url);
        logger.e("===>start  oldid" + id + "   newId:" + task.getId());
        task.setListener(listener);
        task.setPath(taskPath(info), true);
        task.start();
    }

    // The folder a task was created in: a task under videoPath has the id that url and folder give.
    private String taskPath(DownloadInfo info) {
        // If videoPath is null when this runs, every record resolves to downloadPath, including
        // records created under the SD card folder.
        return videoPath != null && FileDownloadUtils.generateId(info.url, videoPath, true) == info.downloadId
                ? videoPath : downloadPath;
    }

    // 开始所有的任务
    private void startAllTasks() {
        // Runs on a new thread because it queries the resolver. It uses the same query that
        // DownloadUnFinishFragment uses to fill its list.
        new Thread() {
            @Override
            public void run() {
                List<DownloadInfo> list = resolver.queryAllDownloadInfo(false);
                for (DownloadInfo info : list) {
                    BaseDownloadTask task = FileDownloader.getImpl().create(info.url);
                    task.setListener(listener);
                    task.setPath(taskPath(info), true);
                    task.start();
                }
            }
        }.start();
    }

    // 更新本地路径
    private void updateLocalPath(BaseDownloadTask task) {
        if (task != null) {
            // Callbacks for tasks with no stored record are dropped.
            DownloadInfo info = resolver.queryDownloadInfoById(task.getId());
            if (info != null) {
                // 保存fileName
                info.localPath = task.getTargetFilePath();
                resolver.updateDownloadLocalPath(info.localPath, info.downloadId);
            }
        }
    }

    // 更新状态
    private void updateTaskStatus(BaseDownloadTask task, int status) {
        logger.e("=======>" + task.getId() + "   status:" + task.getStatus());
        if (task != null) {
            DownloadInfo info = resolver.queryDownloadInfoById(task.getId());
            if (info != null) {
                info.status = status;
                // getLargeFile* return long values, so the multiplication by 100 cannot overflow
                // int. Example: 2,500,000 of 10,000,000 bytes gives 25. A total of 0 gives 0
                // instead of dividing by zero.
                info.progress = task.getLargeFileTotalBytes() == 0 ? 0
                        : (int) (task.getLargeFileSoFarBytes() * 100 / task.getLargeFileTotalBytes()); // 做检测
                info.speed = task.getSpeed();
                info.fileSize = task.getLargeFileTotalBytes();
                info.downloadSize = task.getLargeFileSoFarBytes();
                // On completion the stored downloaded size is forced to equal the file size.
                if (status == -3) {
                    info.downloadSize = info.fileSize;
                }
                resolver.updateDownloadInfo(info.progress, info.speed, info.status, info.downloadId, info.fileSize, info.downloadSize);
                // && binds before ||. Progress events (status 3) are broadcast only at even
                // percentages, so 37 is skipped and 38 is sent. Every other status is always
                // broadcast.
                if (info.status == 3 && info.progress % 2 == 0 || info.status != 3) {
                    Intent callbackIntent = new Intent(DownloadManager.DOWNLOADCHANGE);
                    callbackIntent.putExtra("info", info);
                    sendBroadcast(callbackIntent);
                }
            }
        }
    }


    // 恢复未完成的任务
    private void restoreUnfinishedTasks() {
        // If FileDownloader's service is connected, running tasks are paused, the new limit is
        // applied and the records from queryDownloadInfoByStatus are restarted on a new thread. If
        // it is not connected, the service is bound and only the limit is applied once it
        // connects.
        if (FileDownloader.getImpl().isServiceConnected()) {
            new Thread() {
                @Override
                public void run() {
                    List<DownloadInfo> list = resolver.queryDownloadInfoByStatus();
                    FileDownloader.getImpl().pauseAll();
                    applyThreadCount();
                    for (DownloadInfo info : list) {
                        BaseDownloadTask task = FileDownloader.getImpl().create(info.url);
                        task.setListener(listener);
                        task.setPath(taskPath(info), true);
                        task.start();
                    }
                }
            }.start();
        } else {
            FileDownloader.getImpl().addServiceConnectListener(new FileDownloadConnectListener() {
                @Override
                public void connected() {
                    // Unregisters itself, so the limit is applied for this bind only and not on
                    // later reconnects.
                    FileDownloader.getImpl().removeServiceConnectListener(this);
                    applyThreadCount();
                }

                @Override
                public void disconnected() {

                }
            });
            FileDownloader.getImpl().bindService();
        }
    }


    // 去除任务
    private void removeTask(int id) {
        DownloadInfo info = resolver.queryDownloadInfoById(id);
        if (info == null) {
            return;
        }
        // Completed tasks are not paused. The task's stored data is cleared and the record
        // deleted, but downloaded files are left on disk.
        if (info.status != -3) {
            FileDownloader.getImpl().pause(id);
        }
        FileDownloadServiceProxy.getImpl().clearTaskData(id);
        resolver.deleteById(id);
    }

    // 设置线程数量
    private void applyThreadCount() {
        // Reads "downloadingCount" from preferences. A missing or non-numeric value throws, is
        // caught and becomes 1. The result is clamped to 1..5: "8" gives 5 and "0" gives 1.
        int count = 0;
        try {
            String downLoadCountStr = PreferPJUtils.getInstance(this).getKeyValue("downloadingCount");
            count = Integer.parseInt(downLoadCountStr);
        } catch (Exception e) {
            logger.e(e);
            count = 1;
        }
        if (count >= 5) {
            count = 5;
        }
        if (count <= 1) {
            count = 1;
        }
        logger.e("=====================>count:" + count);
        FileDownloader.getImpl().setMaxNetworkThreadCount(count);
    }

    // 去除任务和文件
    private void removeTaskAndFile(int id) {
        DownloadInfo info = resolver.queryDownloadInfoById(id);
        if (info == null) {
            return;
        }
        // A finished download has only its final file. An unfinished one may also have a partial
        // file named localPath plus ".temp", so both are deleted.
        if (info.status == -3) {
            if (!StringUtils.isNull(info.localPath)) {
                String path = info.localPath;
                FileUtils.deleteFile(path);
            }
        } else {
            if (!StringUtils.isNull(info.localPath)) {
                FileUtils.deleteFile(info.localPath);
                String path = info.localPath + ".temp";
                FileUtils.deleteFile(path);
            }
        }
        FileDownloadServiceProxy.getImpl().clearTaskData(id);
        resolver.deleteById(id);
    }

    // 移除所有任务
    private void removeAllTasks() {
        // Uses the no-argument query, unlike startAllTasks. Each removal repeats removeTask's
        // per-record lookup.
        new Thread() {
            @Override
            public void run() {
                List<DownloadInfo> list = resolver.queryAllDownloadInfo();
                for (DownloadInfo info : list) {
                    removeTask(info.downloadId);
                }
            }
        }.start();
    }

    // 移除所有任务和文件
    private void removeAllTasksAndFiles() {
        new Thread() {
            @Override
            public void run() {
                List<DownloadInfo> list = resolver.queryAllDownloadInfo();
                for (DownloadInfo info : list) {
                    removeTaskAndFile(info.downloadId);
                }
            }
        }.start();
    }

    // 停止所有
    private void stopAllTasks() {
        // 正在下载的修改为暂停状态
        resolver.updataAllPause();
        // Records are marked paused before the tasks are paused. Then FileDownloader's service is
        // unbound, so a later restore must bind it again.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
    }

}
