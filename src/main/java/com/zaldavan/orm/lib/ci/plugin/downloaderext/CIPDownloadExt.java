/*
 * Bridges a JavaScript page to a shared download manager. Methods marked for the plugin interface
 * take string arrays from JS and pass them to the DlFactory singleton, and some of them answer
 * through named JS callbacks via execJs. Progress comes back asynchronously through a broadcast
 * receiver that is registered in onResume and unregistered in onPause, so events arrive only while
 * the activity is resumed. The receiver keeps the last status reported for each download, so JS
 * hears of a status change once rather than on every broadcast. Creating a task waits for the
 * write-storage permission before it reads its positional arguments.
 */
package com.zaldavan.orm.lib.ci.plugin.downloaderext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.dl.DlFactory;
import com.zaldavan.orm.base.dl.DownloadInfo;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.PermissionUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CIPDownloadExt extends CIPlugin {

    /**
     * Names of the JS functions that execJs invokes. The first two answer a status query and a
     * task creation; the last two carry status changes and progress for each download.
     */
    private static String downloadStatusCallback = "cipDownloadExt.cbGetDownloadStatus";
    private static String addDownloadTaskCallback = "cipDownloadExt.cbAddDownloadTask";
    private static String statusCallback = "cipDownloadExt.onStatusCallback";
    private static String progressCallback = "cipDownloadExt.onProgressCallback";

    public CIPDownloadExt(CIInterface cipContext) {
        super(cipContext);
    }

    @Override
    public String getPluginName() {
        return "cipDownloadExt";
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public boolean onPause() {
        try {
            // Guarded because unregistering a receiver that is not registered throws
            // IllegalArgumentException; here the error is only logged.
            cipCxt.getCIActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            logger.e("unregisterReceiver error!!!");
        }
        return false;
    }

    @Override
    public boolean onResume() {
        try {

            // Listens for both the task-creation action and the download-change action from the
            // manager; it is registered on every resume to pair with the unregister in onPause.
            IntentFilter filter = new IntentFilter(DlFactory
                    .getInstance(cipCxt.getCIActivity())
                    .getAction_CALLBACK_CAREATE());
            filter.addAction(DlFactory.getInstance(cipCxt.getCIActivity())
                    .getAction_DOWNLOADCHANGE());
            cipCxt.getCIActivity().registerReceiver(downloadReceiver, filter);

        } catch (Exception e) {
            logger.e("registerReceiver error!!!");
        }
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    /**
     * Last status sent to JS for each downloadId. Only downloadReceiver reads and writes it, and
     * an entry is dropped once its download reports status -3.
     */
    private Map<Integer, Integer> downloadStatuses = new HashMap<Integer, Integer>();

    // 将下载状态转换为回调给JS的状态码
    private int statusToCode(int status) {
        // Example: -2 gives 2, -3 gives 3, -1 and -4 give 4, and any other value, such as 1 or 3,
        // gives 1.
        if (status == -2) {
            return 2;
        } else if (status == -3) {
            return 3;
        } else if (status == -1
                || status == -4) {
            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Handles both registered actions. A creation broadcast reports the new downloadId for a
     * resId, and every other broadcast is treated as a status change.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action
                        .equals(DlFactory.getInstance(cipCxt.getCIActivity())
                                .getAction_CALLBACK_CAREATE())) {
                    // For a creation, JS gets the resId, passed through nullToString, and the
                    // downloadId as a string, and handling then stops.
                    DownloadInfo info = (DownloadInfo) intent
                            .getSerializableExtra("info");
                    execJs(addDownloadTaskCallback,
                            StringUtils.nullToString(info.resId), ""
                                    + info.downloadId);
                    return;
                }

                DownloadInfo info = (DownloadInfo) intent
                        .getSerializableExtra("info");
                logger.e("============>onReceive:" + info.status + "   "
                        + statusToCode(info.status));

                // Status 1 broadcasts are ignored entirely: they send no status callback, no
                // progress and make no map update.
                if (info.status != 1) {
                    // Sentinel meaning no earlier status. On the first sight of a downloadId the
                    // map is filled but preStatus stays at the sentinel, so the status callback
                    // still fires. Example: id 7 first reports -2 and JS gets code 2; a second -2
                    // for id 7 finds -2 stored and sends nothing.
                    int preStatus = -1112;
                    if (!downloadStatuses.containsKey(info.downloadId)) {
                        downloadStatuses.put(info.downloadId, info.status);
                    } else {
                        preStatus = downloadStatuses.get(info.downloadId);
                    }

                    if (preStatus != info.status) {
                        execJs(statusCallback,
                                StringUtils.nullToString(info.resId),
                                StringUtils.nullToString(info.downloadId),
                                statusToCode(info.status) + "", info.fileSize + "",
                                info.localPath);
                        // Records what JS was just told, so repeats of this status are suppressed.
                        downloadStatuses.put(info.downloadId, info.status);
                    }

                    // Status -3 sends a last progress with file size and downloaded size, then
                    // forgets the id, so a later broadcast for it counts as new.
                    if (info.status == -3) {
                        execJs(progressCallback,
                                StringUtils.nullToString(info.resId),
                                StringUtils.nullToString(info.downloadId),
                                info.fileSize + "", info.downloadSize + "");
                        downloadStatuses.remove(info.downloadId);
                        return;
                    }

                    // Status 3 sends progress on every broadcast, because the change check above
                    // applies only to the status callback.
                    if (info.status == 3) {
                        execJs(progressCallback,
                                StringUtils.nullToString(info.resId),
                                StringUtils.nullToString(info.downloadId),
                                info.fileSize + "", info.downloadSize + "");
                        return;
                    }
                }


            } catch (Exception e) {
                // Any failure, including a missing info extra that makes a field access throw, is
                // logged and the broadcast is dropped.
                logger.e(e);
            }

        }
    };

    @ORMPluginInteface
    @NotProguard
    public void pauseAllDownloadTask(String[] params, CIArgs ciArgs) {
        DlFactory.getInstance(cipCxt.getCIActivity()).pauseAll();
    }

    @ORMPluginInteface
    @NotProguard
    public void deleteAllDownloadTask(String[] params, CIArgs ciArgs) {
        DlFactory.getInstance(cipCxt.getCIActivity()).deleteAll();
    }

    @ORMPluginInteface
    @NotProguard
    public void deleteAllDownloadTaskAndFile(String[] params, CIArgs ciArgs) {
        DlFactory.getInstance(cipCxt.getCIActivity()).deleteAllFile();
    }

    @ORMPluginInteface
    @NotProguard
    public void openDownloadManager(String[] params, CIArgs ciArgs) {
        // Forwards to showDownloadManager, which picks the view type from params.
        showDownloadManager(params);
    }

    @ORMPluginInteface
    @NotProguard
    public String getDownloadStatus(String[] params, CIArgs ciArgs) {
        // The status JSON is returned here and also sent through the JS callback.
        return queryDownloadStatus(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void addDownloadTask(String[] params, CIArgs ciArgs) {
        createDownloadTask(params);
        return;
    }

    

    @ORMPluginInteface
    @NotProguard
    public void deleteDownloadByUrl(String[] params, CIArgs ciArgs) {
        deleteDownloadTask(params);
        return;
    }

    @ORMPluginInteface
    @NotProguard
    public void setDownloadingCount(String[] params, CIArgs ciArgs) {
        
        // Clamped to the range 1 to 5 before storing: "9" becomes 5, "0" or "abc" becomes 1, and
        // "3" stays 3.
        if (params == null || params.length < 1) {
            return;
        }
        int count = 1;
        try {
            count = Integer.parseInt(params[0]);
        } catch (Exception e) {
            logger.e(e);
            count = 1;
        } finally {
            // The finally block clamps after a parse failure too, when count is already 1.
            if (count <= 1) {
                count = 1;
            } else if (count >= 5) {
                count = 5;
            }
        }
        // Stored as a string under downloadingCount, then applied to the live manager.
        PreferPJUtils.getInstance(cipCxt.getCIActivity()).storeKeyValue("downloadingCount", count + "");
        
        DlFactory.getInstance(cipCxt.getCIActivity()).setDownloadingCount(count);


    }


    // 创建下载任务
    private void createDownloadTask(final String[] params) {
        // Only the URL is required; every later positional param is optional and is read inside
        // the permission callback.
        if (params.length < 1) {
            errorCallback("addDownloadTask", "error params");
            return;
        }

        // 申请文件写权限
        requestPermission(PermissionUtils.REQUESTCODE.CODE_WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrant() {
            // Runs only once write permission is granted; params is captured as final, so the
            // callback sees the caller's array.
            @Override
            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                // 文件下载路径
                String url = params[0];

                // 文件名
                String fileName = fileNameFromUrl(url);
                // A non-empty name in params[1] overrides the one taken from the URL. fileName
                // decides fileType and stands in for an empty title.
                if (params.length >= 2 && !StringUtils.isNull(params[1])) {
                    fileName = params[1];
                }

                String localePath = "";
                if (params.length >= 3) {
                    localePath = params[2];
                }

                String title = "";
                if (params.length >= 4) {
                    title = params[3];
                }

                //默认为5
                int maxRetry = 5;
                if (params.length >= 5) {
                    try {
                        maxRetry = Integer.parseInt(params[4]);
                    } catch (Exception e) {
                        logger.e(e);
                        maxRetry = 5;
                    }
                }

                // A non-numeric params[5] is logged and leaves resumable at 0.
                int resumable = 0;
                if (params.length >= 6) {
                    try {
                        resumable = Integer.parseInt(params[5]);
                    } catch (Exception e) {
                        logger.e(e);
                    }
                }

                // 资源id
                String resId = "";
                if (params.length >= 7) {
                    resId = params[6];
                }

                //资源名
                String resName = "";
                if (params.length >= 8) {
                    resName = params[7];
                }

                String pkgInfo = "";
                if (params.length >= 9) {
                    pkgInfo = params[8];
                }

                String extra = "";
                if (params.length >= 10) {
                    extra = params[9];
                }

                // In the order DownloadManager.create reads them: url, title, picUrl, resId,
                // fileType, handleType, groupId, groupName, groupPicUrl, tag.
                DlFactory.getInstance(cipCxt.getCIActivity()).create(url, StringUtils.isNull(title) ? fileName : title, "",
                        resId, fileType(fileName), resumable, "", resName, pkgInfo, extra);
            }

            @Override
            public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {

            }

            @Override
            public boolean isDefaultHandleDenied() {
                return true;
            }
        });
    }

    private void deleteDownloadTask(String[] params) {
        if (params == null || params.length < 1) {
            return;
        }
        try {
            String url = params[0];
            // Finds the task by URL. An unknown URL returns silently; otherwise deletion goes by
            // downloadId.
            DownloadInfo info = DlFactory
                    .getInstance(cipCxt.getCIActivity())
                    .queryDownloadInfobyUrl(cipCxt.getCIActivity(), url);
            if (info == null) {
                return;
            }

            DlFactory.getInstance(cipCxt.getCIActivity()).deleteFile(
                    info.downloadId);
        } catch (Exception e) {
            logger.e(e);
        }

    }

    private String queryDownloadStatus(String[] params) {
        // Expects params[0] to hold a JSON array of URLs; for example ["u1","u2"] builds the list
        // u1, u2 for isExist.
        if (params.length < 1) {
            errorCallback("getDownloadStatus", "error params");
            return "";
        }
        try {
            String urls = params[0];
            JSONArray jsonArray = new JSONArray(urls);
            List<String> urlList = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                urlList.add(jsonArray.optString(i));
            }

            String result = DlFactory.getInstance(cipCxt.getCIActivity())
                    .isExist(cipCxt.getCIActivity(), urlList);
            execJs(downloadStatusCallback, result);
            return result;

        } catch (Exception e) {
            logger.e(e);
            // On a parse or query failure JS still gets the callback, with an empty string, and
            // the method also returns an empty string.
            execJs(downloadStatusCallback, "");
        }

        return "";
    }

    /** The DownloadInfo type that the download manager opens the file as, from its extension. */
    private static int fileType(String fileName) {
        String mime = FileUtils.mimeType(fileName);
        if (mime == null) return DownloadInfo.OTHER;
        if (mime.startsWith("video/")) return DownloadInfo.VIDEO;
        if (mime.startsWith("audio/")) return DownloadInfo.AUDIO;
        if (mime.startsWith("image/")) return DownloadInfo.PIC;
        if (mime.equals("application/pdf")) return DownloadInfo.PDF;
        if (mime.equals("application/vnd.android.package-archive")) return DownloadInfo.APK;
        // Office types are matched by substrings after the exact checks above: application/msword
        // gives OFFICE, while application/zip falls through to OTHER.
        if (mime.contains("ms-") || mime.contains("msword") || mime.contains("officedocument")) return DownloadInfo.OFFICE;
        return DownloadInfo.OTHER;
    }

    private static String fileNameFromUrl(String url) {
        if (url != null && url.contains("/")) {
            return url.substring(url.lastIndexOf("/") + 1);
        } else {
            return null;
        }
    }

    private void showDownloadManager(String[] params) {
        int type = 0;
        // Type stays 0 unless exactly one param is given and it parses as an integer: "2" gives 2,
        // while "x" or two params give 0.
        if (params.length != 1) {
            type = 0;
        } else {
            try {
                type = Integer.parseInt(params[0]);
            } catch (Exception e) {
                logger.e(e);
                type = 0;
            }
        }

        DlFactory.getInstance(cipCxt.getCIActivity()).openDownloadManager(
                cipCxt.getCIActivity(), type);

    }
}
