/*
 * Gives the app's working directories. They sit under the external app files dir when storage is
 * mounted and that dir exists, else under the internal files dir, and each getter creates its dir
 * on demand. The template dir always lives in internal storage or the assets. The class also sizes
 * and empties groups of cache dirs picked by a numeric type. init must run before any method that
 * uses the context, because getInstance alone leaves it null.
 */
package com.zaldavan.orm.base.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's directories, each ending in "/". The page template dir is the assets
 * ("file:///android_asset/") when the manifest meta-data CIP_DEBUG_LOCAL_HTML5 is "true", else a
 * private dir that www.zip unpacks into. init(Context) runs once at app start.
 */
public class DirUtils {
    public static final String ASSET_DIR = "file:///android_asset/";
    private static DirUtils instance;
    private Context context;
    private boolean localHtml5;

    public static DirUtils getInstance() {
        if (instance == null) {
            instance = new DirUtils();
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        // The meta-data is read once here, so the asset-mode flag stays fixed for the rest of the
        // process.
        localHtml5 = "true".equals(CIMUtil.getRLMetaDataValue(context, "CIP_DEBUG_LOCAL_HTML5"));
    }

    private String dir(File parent, String name) {
        // Each lookup creates the dir if it is absent and returns its path with a trailing "/",
        // e.g. root + "pic" gives ".../pic/".
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    private File root() {
        // Falls back to internal storage when the card is not mounted or getExternalFilesDir
        // returns null.
        File ext = getMounted() ? context.getExternalFilesDir(null) : null;
        return ext != null ? ext : context.getFilesDir();
    }

    public String getTemplateDir() {
        // The template dir uses the internal files dir, not root(), so its place does not depend
        // on whether the card is mounted.
        return localHtml5 ? ASSET_DIR : dir(context.getFilesDir(), "template");
    }

    public String getCIDir() {
        return dir(root(), "ci");
    }

    public String getBigFileDir() {
        return dir(root(), "bigfile");
    }

    public String getPicDir() {
        return dir(root(), "pic");
    }

    public String getCameraDir() {
        return dir(root(), "camera");
    }

    public String getAudioFileDir() {
        return dir(root(), "audio");
    }

    public String getVideoFileDir() {
        return dir(root(), "video");
    }

    /**
     * The unpacked pages (www/) go; the template dir stays.
     */
    public void cleanTeplate() {
        // In asset mode ASSET_DIR is a URL, not a file path, so there is nothing on disk to
        // delete.
        if (!localHtml5) delete(new File(getTemplateDir(), "www"), true);
    }

    /**
     * Everything in the template dir goes.
     */
    public void cleanAllTemplate() {
        if (!localHtml5) delete(new File(getTemplateDir()), false);
    }

    public void deleteWebviewCache() {
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        delete(new File(context.getCacheDir(), "webviewCache"), true);
        // getDir("webview") resolves the app's webview dir, and the WebView keeps its cache in the
        // "Cache" folder inside it.
        delete(new File(context.getDir("webview", Context.MODE_PRIVATE), "Cache"), true);
    }

    /**
     * The dirs of a cache type: 1 pictures and camera, 2 audio, 3 video, 4 the browser cache,
     * 5 big files; 0 all of them.
     */
    private File[] dirsOf(int type) {
        switch (type) {
            case 1:
                return new File[]{new File(getPicDir()), new File(getCameraDir())};
            case 2:
                return new File[]{new File(getAudioFileDir())};
            case 3:
                return new File[]{new File(getVideoFileDir())};
            case 4:
                // Type 4 empties the whole cache dir, not only the WebView folders.
                return new File[]{context.getCacheDir(), new File(context.getDir("webview", Context.MODE_PRIVATE), "Cache")};
            case 5:
                return new File[]{new File(getBigFileDir())};
            default:
                // Any number other than 1–5 lands here. This set has the cache dir but not the
                // WebView "Cache" folder that case 4 lists.
                return new File[]{new File(getPicDir()), new File(getCameraDir()), new File(getAudioFileDir()),
                        new File(getVideoFileDir()), new File(getBigFileDir()), context.getCacheDir()};
        }
    }

    public void cleanAllFile(int type) {
        // The WebView databases go only for types 4 and 0. An unknown type such as 7 empties the
        // same dirs as 0 but keeps those databases.
        if (type == 4 || type == 0) deleteWebviewCache();
        for (File dir : dirsOf(type)) {
            // With self false the dirs themselves stay and only their contents go.
            delete(dir, false);
        }
    }

    public long getAllFileSize(int type) {
        long size = 0;
        for (File dir : dirsOf(type)) {
            size += sizeOf(dir);
        }
        return size;
    }

    private static long sizeOf(File file) {
        // Recurses into dirs. A path that does not exist is no file and lists null, so it counts
        // as 0.
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    /**
     * Deletes what is in the dir, and the dir itself when self is true.
     */
    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because File.delete does not remove a directory that still has
            // entries.
            for (File child : children) delete(child, true);
        }
        if (self) file.delete();
    }

    public static boolean getMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
