package com.zaldavan.orm.lib.cibase.player.vc;

import android.content.Context;

import com.zaldavan.orm.base.utils.DirUtils;

import java.io.File;

/**
 * The local cache of played videos, switched on by global.xml's defaultSupportCachePlay.
 */
public class VideoCache {
    private static VideoCache instance;
    private File dir;

    private VideoCache(Context context) {
    }

    public static VideoCache getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCache(context);
        }
        return instance;
    }

    /**
     * Makes the cache ready: its folder under the app's video dir.
     */
    public void init() {
        dir = new File(DirUtils.getInstance().getVideoFileDir(), "cache");
        dir.mkdirs();
    }

    /**
     * The cache folder; null until init.
     */
    public File getCacheDir() {
        return dir;
    }
}
