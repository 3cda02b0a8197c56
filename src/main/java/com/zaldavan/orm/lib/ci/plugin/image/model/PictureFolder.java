/*
 * Groups media entries under one directory path; the getters derive name, count and cover from
 * pictureInfos each time they are called.
 */
package com.zaldavan.orm.lib.ci.plugin.image.model;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:一个文件夹及其中的图片或视频
 */
@NotProguard
public class PictureFolder implements Serializable {

    private final String folderPath;
    public List<PictureInfo> pictureInfos = new ArrayList<>();

    public PictureFolder(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getFolderName() {
        // Last path segment only, e.g. "/sdcard/DCIM/Camera" gives "Camera".
        return new File(folderPath).getName();
    }

    public Integer getCount() {
        return pictureInfos.size();
    }

    /** The newest picture's path, shown as the folder's cover. */
    public String getFirstImagePath() {
        PictureInfo first = null;
        for (PictureInfo info : pictureInfos) {
            // Strict greater-than keeps the earlier entry on a tie, so browser entries stamped 3,
            // 2, 1 pick the first. An empty list answers null.
            if (first == null || info.getLastModified() > first.getLastModified()) {
                first = info;
            }
        }
        return first == null ? null : first.getThumb() != null ? first.getThumb() : first.getSrc();
    }
}
