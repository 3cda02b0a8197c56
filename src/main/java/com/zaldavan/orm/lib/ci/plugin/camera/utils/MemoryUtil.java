package com.zaldavan.orm.lib.ci.plugin.camera.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether the system reports that it is short of memory, when the camera is not to be opened.
 */
public class MemoryUtil {

    public static boolean isLowMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.lowMemory;
    }
}
