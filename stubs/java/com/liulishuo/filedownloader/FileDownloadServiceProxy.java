/*
 * Stand-in for FileDownloader's service proxy (com.liulishuo.filedownloader): clearing a task's
 * data forgets it, so the next start of that url begins anew.
 */
package com.liulishuo.filedownloader;

public class FileDownloadServiceProxy {
    private static final FileDownloadServiceProxy INSTANCE = new FileDownloadServiceProxy();

    public static FileDownloadServiceProxy getImpl() {
        return INSTANCE;
    }

    public boolean clearTaskData(int id) {
        return FileDownloader.getImpl().forget(id);
    }
}
