/*
 * Helpers for the picture screens: filtering the media store's images to one folder, and copying
 * an asset or a file to a target file through one shared stream loop that closes both streams.
 */
package com.zaldavan.orm.lib.ci.plugin.image.util;

import android.content.Context;
import android.provider.MediaStore;

import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.image.model.PictureInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the picture screens.
 */
public class CommonUtil {

    private static final String ASSET_PREFIX = "/android_asset/";

    /**
     * The pictures the media store knows directly in the given folder.
     */
    public static List<PictureInfo> a(Context context, String folder) {
        List<PictureInfo> list = new ArrayList<>();
        // Queries every image on each call and filters here. Only direct children match, so
        // "/sdcard/DCIM/Camera/x.jpg" is not in "/sdcard/DCIM". Results keep the query's
        // newest-first order.
        for (PictureInfo info : CIPImageUtil.query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            File parent = new File(info.getSrc()).getParentFile();
            if (parent != null && parent.getAbsolutePath().equals(new File(folder).getAbsolutePath())) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Copies an asset, named by its path ("/android_asset/..." or "file:///android_asset/..."),
     * to the file; false when it can't be read.
     */
    public static boolean copyAssetFile(Context context, String assetPath, File to) {
        int at = assetPath.indexOf(ASSET_PREFIX);
        String name = at < 0 ? assetPath : assetPath.substring(at + ASSET_PREFIX.length());
        try {
            copy(context.getAssets().open(name), to);
            return true;
        } catch (IOException e) {
            logger.e(e);
            return false;
        }
    }

    public static void copyFile(File from, File to) {
        try {
            // Errors are logged and swallowed, unlike copyAssetFile, which reports them as false.
            copy(new FileInputStream(from), to);
        } catch (IOException e) {
            logger.e(e);
        }
    }

    private static void copy(InputStream in, File to) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(to);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
