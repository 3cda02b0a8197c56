package com.zaldavan.orm.lib.cibase.upload;

import com.zaldavan.orm.lib.cibase.upload.aidl.UploadInfo;

/**
 * Runs one upload (an IUploaderTask on its own thread), keeps its record up to date and tells
 * the listener of its start, progress, end and failure.
 */
public class Uploader {
    public static final int STATE_WAIT = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FAILED = -1;

    public interface UploadListener {
        void onSuccess(UploadInfo info);

        void onProgress(UploadInfo info);

        void onFailed(UploadInfo info);

        void onStatusChanged(UploadInfo info);
    }

    private final UploadInfoResolver resolver;
    private UploadInfo info;
    private String uploadId;
    private UploadListener listener;
    private IUploaderTask task;

    public Uploader(UploadInfoResolver resolver) {
        this.resolver = resolver;
    }

    public Uploader(UploadInfoResolver resolver, UploadInfo info, String uploadId) {
        this.resolver = resolver;
        this.info = info;
        this.uploadId = uploadId;
        info.setState(STATE_WAIT);
        resolver.save(info, false);
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setInfo(UploadInfo info) {
        this.info = info;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public String getUploadId() {
        return uploadId;
    }

    /** Starts (or resumes) the upload on its own thread. */
    public void startDownload() {
        task = new IUploaderTask(this, info);
        new Thread(task, "upload-" + uploadId).start();
    }

    private void stop(boolean byUser) {
        if (task != null) task.cancelTask();
        info.setState(STATE_PAUSED);
        resolver.save(info, byUser);
        if (listener != null) listener.onStatusChanged(info);
    }

    /** Paused to let another upload go first; it resumes by itself. */
    public void pause() {
        stop(false);
    }

    /** Paused by the user; it waits to be started again. */
    public void userPause() {
        stop(true);
    }

    void handleStart() {
        info.setState(STATE_UPLOADING);
        resolver.save(info, false);
        if (listener != null) listener.onStatusChanged(info);
    }

    /** The server took the file in: its id there and the size it expects. */
    void updateInfo(String targetId, long fileSize) {
        info.setTargetId(targetId);
        info.setFileSize(fileSize);
        resolver.save(info, false);
    }

    void handleProgress(long uploaded) {
        info.setProgress(info.getFileSize() > 0 ? uploaded * 100f / info.getFileSize() : 0);
        resolver.save(info, false);
        if (listener != null) listener.onProgress(info);
    }

    void handleComplete() {
        info.setState(STATE_DONE);
        info.setProgress(100);
        resolver.save(info, false);
        if (listener != null) listener.onSuccess(info);
    }

    void handleError() {
        if (task != null && task.cancelled) return;
        info.setState(STATE_FAILED);
        resolver.save(info, false);
        if (listener != null) listener.onFailed(info);
    }
}
