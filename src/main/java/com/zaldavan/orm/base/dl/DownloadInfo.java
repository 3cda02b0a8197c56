/*
 * Serializable record for one download task, with public mutable fields and file-type constants
 * for fileType. Identity is the database key downloadId alone: equals and hashCode both use only
 * that field.
 */
package com.zaldavan.orm.base.dl;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.io.Serializable;

/**
 * 下载任务广播的实体对象
 */
public class DownloadInfo implements Serializable {

    private static final long serialVersionUID = 4943584279013096540L;

    // 任务id
    public int taskId;
    // 下载的状态
    public int status;
    // 文件大小
    public long fileSize;
    /**
     * Holds one of the file-type constants below, VIDEO (0) through APK (6).
     */
    public int fileType;
    // 已下载的大小
    public long downloadSize;
    // 下载进度
    public int progress;
    // 下载速度
    public int speed;
    // 下载地址
    public String localPath;
    // 下载tag
    public String tag;
    // 下载标记，1：act，2ser
    public int handleType;
    // 标题
    public String title;
    // 文件父级ID
    public String groupId;
    // 附属文件名称
    public String groupName;
    // 文件父级实体图标
    public String groupPicUrl;
    // 数据库的主键
    public int downloadId;
    public String url;
    public String resId;
    // 图片地址
    public String picUrl;
    public String extend1;
    public String extend2;
    public String extend3;
    public String extend4;
    public String extend5;
    public String extend6;
    public String extend7;
    public String extend8;
    public String extend9;
    public String extend10;// 预留字段 (封装附属文件分组ID) 格式：“xx/xx/xx” ；xx代表分组ID

    /******************************* 文件类型 *******************************************/
    public static final int VIDEO = 0;// video
    public static final int AUDIO = 1;// 音频
    public static final int PDF = 2;// pdf
    public static final int OFFICE = 3;// OFFICE
    public static final int PIC = 4;// pic
    public static final int OTHER = 5;
    public static final int APK = 6;// apk

    @NotProguard
    @Override
    public boolean equals(Object obj) {
        // Two records with the same downloadId are equal even if taskId, url or progress differ,
        // so a list or set holding an older snapshot treats a newer one as the same task. Any
        // subclass instance also passes the instanceof test.
        boolean flag = false;
        if (obj != null) {
            if (obj instanceof DownloadInfo) {
                if (this.downloadId == ((DownloadInfo) obj).downloadId) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /** Equal downloadIds, equal hashes, as equals asks. */
    @NotProguard
    @Override
    public int hashCode() {
        return downloadId;
    }
}
