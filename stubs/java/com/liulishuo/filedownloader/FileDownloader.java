/*
 * Stand-in for the FileDownloader library (com.liulishuo.filedownloader), which no registry
 * serves: it runs the app's download tasks itself, over HTTP with okhttp, at most the set number
 * at a time (3 unless set), resuming a partial file from where it stopped. The real library runs
 * them in a service of its own; here the "service" is this object, connected by bindService.
 */
package com.liulishuo.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileDownloader {
    private static final FileDownloader INSTANCE = new FileDownloader();

    final Handler main = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final Map<Integer, BaseDownloadTask> running = new HashMap<>();
    private final List<FileDownloadConnectListener> connectListeners = new ArrayList<>();
    private boolean connected;

    public static void init(Context context) {
        INSTANCE.pool.allowCoreThreadTimeOut(true);
    }

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(this, url);
    }

    /** Queues the task; false when one with its id is already under way. */
    synchronized boolean enqueue(BaseDownloadTask task) {
        if (running.containsKey(task.getId())) {
            return false;
        }
        running.put(task.getId(), task);
        pool.execute(task);
        return true;
    }

    synchronized void finished(BaseDownloadTask task) {
        if (running.get(task.getId()) == task) {
            running.remove(task.getId());
        }
    }

    synchronized boolean forget(int id) {
        BaseDownloadTask task = running.remove(id);
        if (task != null) {
            task.pause();
        }
        return true;
    }

    public int pause(int id) {
        BaseDownloadTask task;
        synchronized (this) {
            task = running.get(id);
        }
        if (task != null) {
            task.pause();
        }
        return id;
    }

    public void pauseAll() {
        List<BaseDownloadTask> all;
        synchronized (this) {
            all = new ArrayList<>(running.values());
        }
        for (BaseDownloadTask task : all) {
            task.pause();
        }
    }

    public boolean isServiceConnected() {
        return connected;
    }

    /** At most this many tasks download at once (1 to 12). */
    public boolean setMaxNetworkThreadCount(int count) {
        int n = Math.max(1, Math.min(12, count));
        if (n > pool.getMaximumPoolSize()) {
            pool.setMaximumPoolSize(n);
            pool.setCorePoolSize(n);
        } else {
            pool.setCorePoolSize(n);
            pool.setMaximumPoolSize(n);
        }
        return true;
    }

    public void addServiceConnectListener(FileDownloadConnectListener listener) {
        connectListeners.add(listener);
    }

    public void removeServiceConnectListener(FileDownloadConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void bindService() {
        connected = true;
        for (final FileDownloadConnectListener listener : new ArrayList<>(connectListeners)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.connected();
                }
            });
        }
    }

    public void unBindService() {
        if (!connected) {
            return;
        }
        connected = false;
        for (FileDownloadConnectListener listener : new ArrayList<>(connectListeners)) {
            listener.disconnected();
        }
    }
}
