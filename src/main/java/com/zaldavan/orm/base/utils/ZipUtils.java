package com.zaldavan.orm.base.utils;

import android.content.Context;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Zip files: the page package from the assets or a download, and zip/unzip with an optional
 * password for pages. A zip whose entries are password-protected can't be opened without one.
 */
public class ZipUtils {

    /**
     * Unpacks an asset zip into dir; with reWrite the asset is copied out again even when a
     * copy exists.
     */
    public static void unZipFromAsset(Context context, String assetName, String dir, boolean reWrite) throws Exception {
        File copy = new File(context.getCacheDir(), assetName);
        if (reWrite || !copy.exists()) {
            InputStream in = context.getAssets().open(assetName);
            OutputStream out = null;
            try {
                out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
        try {
            new ZipFile(copy).extractAll(dir);
        } finally {
            copy.delete();
        }
    }

    /**
     * Unpacks a zip file into dir. encrypted tells that the package may be an encrypted one; a
     * plain zip unpacks either way.
     */
    public static void unZip(String zipPath, String dir, boolean encrypted) throws Exception {
        new ZipFile(zipPath).extractAll(dir);
    }

    /**
     * Zips a file or a folder into outPath, AES-encrypted when password is given.
     */
    public static void zip(String srcPath, String outPath, String password) throws Exception {
        ZipParameters params = new ZipParameters();
        ZipFile zip = StringUtils.isNull(password) ? new ZipFile(outPath) : new ZipFile(outPath, password.toCharArray());
        if (StringUtils.notNull(password)) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(EncryptionMethod.AES);
        }
        File src = new File(srcPath);
        if (src.isDirectory()) {
            zip.addFolder(src, params);
        } else {
            zip.addFile(src, params);
        }
    }

    public static void unzip(String zipPath, String outPath, String password) throws Exception {
        ZipFile zip = StringUtils.isNull(password) ? new ZipFile(zipPath) : new ZipFile(zipPath, password.toCharArray());
        zip.extractAll(outPath);
    }
}
