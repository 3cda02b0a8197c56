/*
 * Stand-in for FileDownloader's service-connection listener (com.liulishuo.filedownloader).
 */
package com.liulishuo.filedownloader;

public abstract class FileDownloadConnectListener {
    public abstract void connected();

    public abstract void disconnected();
}
