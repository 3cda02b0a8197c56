/*
 * Stand-in for FileDownloader's task (com.liulishuo.filedownloader): one url into one file. It
 * downloads into "<target>.temp", asking the server for the rest (Range) when a part is there,
 * and renames it to the target when whole. Its id comes from the url and the path, so the same
 * download made again has the same id.
 */
package com.liulishuo.filedownloader;

import android.net.Uri;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BaseDownloadTask implements Runnable {
    public static final byte PENDING = 1, CONNECTED = 2, PROGRESS = 3, COMPLETED = -3, PAUSED = -2,
            ERROR = -1, WARN = -4;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private final FileDownloader downloader;
    private final String url;
    private String path;
    private boolean pathAsDirectory;
    private FileDownloadListener listener;
    private volatile byte status;
    private volatile boolean pausing;
    private volatile long soFar;
    private volatile long total;
    private volatile int speed;
    private String target;

    BaseDownloadTask(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** The file, or with pathAsDirectory the folder the file (named from the url) goes into. */
    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        this.path = path;
        this.pathAsDirectory = pathAsDirectory;
        return this;
    }

    public int getId() {
        return FileDownloadUtils.generateId(url, path, pathAsDirectory);
    }

    public int start() {
        pausing = false;
        if (!downloader.enqueue(this)) {
            post(WARN, null);
            return getId();
        }
        status = PENDING;
        post(PENDING, null);
        return getId();
    }

    /**
     * Only sets a flag that run checks before connecting and between reads. Unlike the library's
     * public pause(), which returns a boolean, this is package-private and returns nothing.
     */
    void pause() {
        pausing = true;
    }

    public byte getStatus() {
        return status;
    }

    public int getSmallFileSoFarBytes() {
        return (int) Math.min(Integer.MAX_VALUE, soFar);
    }

    public int getSmallFileTotalBytes() {
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    public long getLargeFileSoFarBytes() {
        return soFar;
    }

    public long getLargeFileTotalBytes() {
        return total;
    }

    /** KB/s of the last download. */
    public int getSpeed() {
        return speed;
    }

    public String getTargetFilePath() {
        if (target == null) {
            String name = Uri.parse(url).getLastPathSegment();
            target = pathAsDirectory ? new File(path, name == null || name.isEmpty() ? String.valueOf(getId()) : name).getPath() : path;
        }
        return target;
    }

    @Override
    public void run() {
        File file = new File(getTargetFilePath());
        File temp = new File(file.getPath() + ".temp");
        long started = System.currentTimeMillis();
        long from = 0;
        try {
            if (pausing) {
                throw new Paused();
            }
            file.getParentFile().mkdirs();
            from = temp.exists() ? temp.length() : 0;
            Request.Builder request = new Request.Builder().url(url);
            if (from > 0) {
                request.header("Range", "bytes=" + from + "-");
            }
            Response response = CLIENT.newCall(request.build()).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                boolean resumed = response.code() == 206;
                if (!resumed) {
                    from = 0;
                }
                long length = response.body().contentLength();
                total = length < 0 ? -1 : from + length;
                soFar = from;
                status = CONNECTED;
                final String etag = response.header("ETag");
                final boolean isContinue = resumed;
                downloader.main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.connected(BaseDownloadTask.this, etag, isContinue, getSmallFileSoFarBytes(), getSmallFileTotalBytes());
                        }
                    }
                });
                RandomAccessFile out = new RandomAccessFile(temp, "rw");
                InputStream in = response.body().byteStream();
                try {
                    out.setLength(from);
                    out.seek(from);
                    byte[] buf = new byte[8192];
                    int n;
                    long reported = 0;
                    while ((n = in.read(buf)) != -1) {
                        if (pausing) {
                            throw new Paused();
                        }
                        out.write(buf, 0, n);
                        soFar += n;
                        long now = System.currentTimeMillis();
                        speed = (int) ((soFar - from) / Math.max(1, now - started));
                        if (now - reported >= 100) {
                            reported = now;
                            status = PROGRESS;
                            post(PROGRESS, null);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                response.close();
            }
            if (total < 0) {
                total = soFar;
            }
            // An existing target is replaced by a fresh download here. FileDownloader by default
            // reuses an existing target file and completes without downloading unless
            // setForceReDownload(true) is set.
            if (file.exists()) {
                file.delete();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("can't write " + file);
            }
            downloader.finished(this);
            status = COMPLETED;
            post(COMPLETED, null);
        } catch (Paused e) {
            downloader.finished(this);
            status = PAUSED;
            post(PAUSED, null);
        } catch (Exception e) {
            downloader.finished(this);
            status = ERROR;
            post(ERROR, e);
        }
    }

    private static class Paused extends Exception {
    }

    /**
     * This sends pending, progress, completed, paused, error and warn, and run posts connected
     * itself. The library's started, blockComplete and retry callbacks never occur here.
     */
    private void post(final byte what, final Throwable e) {
        downloader.main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                switch (what) {
                    case PENDING:
                        listener.pending(BaseDownloadTask.this, getSmallFileSoFarBytes(), getSmallFileTotalBytes());
                        break;
                    case PROGRESS:
                        listener.progress(BaseDownloadTask.this, getSmallFileSoFarBytes(), getSmallFileTotalBytes());
                        break;
                    case COMPLETED:
                        listener.completed(BaseDownloadTask.this);
                        break;
                    case PAUSED:
                        listener.paused(BaseDownloadTask.this, getSmallFileSoFarBytes(), getSmallFileTotalBytes());
                        break;
                    case ERROR:
                        listener.error(BaseDownloadTask.this, e);
                        break;
                    default:
                        listener.warn(BaseDownloadTask.this);
                        break;
                }
            }
        });
    }
}
