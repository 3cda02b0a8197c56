package com.zaldavan.orm.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * File helpers: delete, rename, MD5, names, free space, and installing a downloaded APK.
 */
public class FileUtils {

    public static boolean deleteFile(String path) {
        if (StringUtils.isNull(path)) return false;
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static boolean renameFile(String from, String to) {
        File target = new File(to);
        if (target.exists()) target.delete();
        return new File(from).renameTo(target);
    }

    /**
     * Lower-case hex MD5 of the file's bytes; "" when it can't be read.
     */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            logger.e(e);
            return "";
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                logger.e(e);
            }
        }
    }

    /**
     * Opens the system installer on the APK; from Android 7 on through the app's FileProvider
     * (authority "<package>.fileprovider").
     */
    public static void installAPK(String path, Activity activity) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = providerUri(activity, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * The removable card's path, or "" when there is none.
     */
    public static String getExtSDCardPath() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (StringUtils.notNull(secondary)) {
            for (String path : secondary.split(":")) {
                File dir = new File(path);
                if (dir.isDirectory() && dir.canWrite()) return path;
            }
        }
        return "";
    }

    private static long freeSpace(String path) {
        if (StringUtils.isNull(path) || !new File(path).exists()) return 0;
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getSDcardFreeSpace() {
        return freeSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static long getExtSDCardFreeSpace() {
        return freeSpace(getExtSDCardPath());
    }

    public static String getExtensionName(String fileName) {
        return StringUtils.getExtensionName(fileName, false);
    }

    /** The MIME type of a file by its extension, or null when it is unknown. */
    public static String mimeType(String path) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionName(path).toLowerCase());
    }

    /** A content URI for the file from the app's FileProvider (authority "<package>.fileprovider"). */
    public static Uri providerUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Closes c if it is there; a failure to close is logged. */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                logger.e(e);
            }
        }
    }

    public static String getFileName(String path) {
        if (path == null) return "";
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameNoEx(String fileName) {
        if (fileName == null) return "";
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
