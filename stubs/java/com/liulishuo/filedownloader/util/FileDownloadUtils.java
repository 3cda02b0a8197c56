/*
 * Stand-in for FileDownloader's FileDownloadUtils (com.liulishuo.filedownloader.util): the id a
 * task gets from its url and path.
 */
package com.liulishuo.filedownloader.util;

public class FileDownloadUtils {
    public static int generateId(String url, String path, boolean pathAsDirectory) {
        return (url + "|" + path + "|" + pathAsDirectory).hashCode();
    }
}
