/*
 * Opens a local file in an app the user picks from a chooser, passing the file's FileProvider
 * content URI with read permission granted.
 */
package com.zaldavan.orm.base.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * Opens a local document in another app chosen by its type.
 */
public class DocumentUtils {

    public static void openDocument(Activity activity, String path) {
        String mime = FileUtils.mimeType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.providerUri(activity, new File(path)), mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
