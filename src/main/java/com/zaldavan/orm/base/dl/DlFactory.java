/*
 * Routes download operations to a pluggable IDownload implementation, whose class name is read
 * from configuration under the "download" key and created once through its no-argument
 * constructor. getInstance builds the single shared factory on first use. Every public method then
 * checks that an implementation was loaded, forwards its arguments unchanged, and catches and logs
 * any Exception. When loading failed or nothing is configured, the calls do nothing and the
 * value-returning ones give null or false, so callers cannot tell a missing implementation from a
 * genuine empty answer.
 */
package com.zaldavan.orm.base.dl;

import android.app.Activity;
import android.content.Context;

import com.zaldavan.orm.base.ConfFactory;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.util.List;

/**
 * 下载类
 */
public final class DlFactory {

    /**
     * Stays null when no class is configured, or when the class cannot be loaded, instantiated or
     * cast to IDownload; every method below tests it before use.
     */
    private IDownload downloader;
    private static DlFactory instance;

    private DlFactory(Context ctx) {
        try {
            String cls = ConfFactory.getInstance(ctx).getValue("download");
            if (StringUtils.notNull(cls)) {
                // The configured class needs a public no-argument constructor; a
                // ClassNotFoundException, an instantiation failure or a ClassCastException here is
                // caught below and leaves downloader null.
                downloader = (IDownload) Class.forName(cls).newInstance();
            } else {
                logger.e("--------------your project not implement IHttpExec--------------");
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public static final DlFactory getInstance(Context ctx) {
        // Only the first call builds the factory, so only that call's context reaches ConfFactory;
        // later contexts are ignored.
        if (instance == null)
            instance = new DlFactory(ctx);
        return instance;
    }

    @NotProguard
    public String isExist(final Context context, final List<String> lst) {
        try {
            if (downloader != null) {
                return downloader.isExist(context, lst);
            }
        } catch (Exception e) {
            logger.e(e);
        }
        // Reached both when no implementation is loaded and when it threw, so null here does not
        // mean the lookup found nothing.
        return null;
    }

    @NotProguard
    public boolean isExist(final Context context, final String url) {
        try {
            if (downloader != null) {
                return downloader.isExist(context, url);
            }
        } catch (Exception e) {
            logger.e(e);
        }
        // false also covers a missing implementation and a thrown exception, not only a URL that
        // is not recorded.
        return false;
    }

    @NotProguard
    public void pause(final int taskId) {
        try {
            if (downloader != null) {
                downloader.pause(taskId);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void pauseAll() {
        try {
            if (downloader != null) {
                downloader.pauseAll();
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void start(final int taskId) {
        try {
            if (downloader != null) {
                downloader.start(taskId);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void startAll() {
        try {
            if (downloader != null) {
                downloader.startAll();
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void stopAll(final Context context) {
        try {
            if (downloader != null) {
                downloader.stopAll(context);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void delete(final int taskId) {
        try {
            if (downloader != null) {
                downloader.delete(taskId);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void deleteAll() {
        try {
            if (downloader != null) {
                downloader.deleteAll();
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void deleteFile(final int downloadId) {
        try {
            if (downloader != null) {
                downloader.deleteFile(downloadId);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void deleteAllFile() {
        try {
            if (downloader != null) {
                downloader.deleteAllFile();
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public DownloadInfo queryDownloadInfobyUrl(final Context context, final String url) {
        try {
            if (downloader != null) {
                return downloader.queryDownloadInfobyUrl(context, url);
            }
        } catch (Exception e) {
            logger.e(e);
        }
        // null when no implementation is loaded, when it threw, or when the implementation itself
        // returns null for the URL.
        return null;
    }

    /**
     * The count is passed through unchecked; any limits on it are up to the implementation.
     */
    @NotProguard
    public void setDownloadingCount(int count) {
        try {
            if (downloader != null) {
                downloader.setDownloadingCount(count);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public String getAction_DOWNLOADCHANGE() {
        try {
            if (downloader != null) {
                return downloader.getAction_DOWNLOADCHANGE();
            }
        } catch (Exception e) {
            logger.e(e);
        }
        // Callers that filter broadcasts by this action get null if no implementation is loaded.
        return null;
    }

    @NotProguard
    public String getAction_CALLBACK_CAREATE() {
        try {
            if (downloader != null) {
                return downloader.getAction_CALLBACK_CAREATE();
            }
        } catch (Exception e) {
            logger.e(e);
        }
        return null;
    }

    @NotProguard
    public void create(final String url, final String localPath, String title, final String picUrl, final int fileType, final int sourceType, String resId, String groupId, final String groupName,
                       final String groupPicUrl) {
        try {
            if (downloader != null) {
                downloader.create(url, localPath, title, picUrl, fileType, sourceType, resId, groupId, groupName, groupPicUrl);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Java picks a fixed-arity method before a varargs one, so a call with exactly ten arguments
     * goes to the overload above. This one is chosen only when at least one groupRelatedId is
     * given or a String array is passed explicitly.
     */
    @NotProguard
    public void create(final String url, final String localPath, final String title, final String picUrl, final int fileType, final int sourceType, final String resId,
                       final String groupId, final String groupName, final String groupPicUrl, final String... groupRelatedId) {
        try {
            if (downloader != null) {
                // groupRelatedId reaches the implementation as the same array; it is empty only if
                // a caller passes an empty array explicitly.
                downloader.create(url, localPath, title, picUrl, fileType, sourceType, resId, groupId, groupName, groupPicUrl, groupRelatedId);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public void openDownloadManager(final Activity ctx, final int fragmentId) {
        try {
            if (downloader != null) {
                downloader.openDownloadManager(ctx, fragmentId);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }
}
