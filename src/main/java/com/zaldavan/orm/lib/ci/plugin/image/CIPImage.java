/*
 * Exposes image and video operations to a script layer under the name "cipImage". Each public
 * entry point passes positional string params to a private method, which parses them with
 * defaults, stores options in the CIPImageConfig singleton or in fields, requests a storage
 * permission, and then opens a fragment screen or does the work itself. Crop, picker and video
 * screens report back through onActivityResult, keyed by request codes 10000, 10001 and 10003, and
 * each result is sent on through execJs calls to "cipImage.*" callbacks. The quality and
 * encodeMode fields carry options from the start call to later result handling, and the picker and
 * video paths call imageUtil.reset() after reporting.
 */
package com.zaldavan.orm.lib.ci.plugin.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.PermissionUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.image.util.CIPImageConfig;
import com.zaldavan.orm.lib.ci.plugin.image.util.CIPImageUtil;
import com.zaldavan.orm.lib.ci.plugin.image.util.CommonUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片CIP插件
 */
@SuppressWarnings("deprecation")
public class CIPImage extends CIPlugin {

    /**
     * Crop quality passed to jumpCorpImageActivity. It is replaced only when openCropper gets a
     * second param in [0, 1], so a value from an earlier call persists. The picker uses its own
     * local quality and never reads this field.
     */
    private double quality = 0.5;
    /**
     * Set by openVideoPicker. A value of 1 makes the video result include a base64 thumbnail data
     * URI. It is reset to 0 after each video result, so it never carries over to the next pick.
     */
    private int encodeMode = 0;
    private CIPImageUtil imageUtil;
    private Context context;

    public CIPImage(CIInterface cipCxt) {
        super(cipCxt);
        // The Android context is kept for toasts and string lookups in the browser, cropper and
        // thumbnail paths.
        context = cipCxt.getCIActivity();

        // Temp folder on external storage. The cropper copies asset images into it, and
        // clearOutputImages empties it.
        File f = new File(Environment.getExternalStorageDirectory(), File.separator + "cip_image_temp");
        if (!f.exists()) {
            f.mkdirs();
        }
        imageUtil = CIPImageUtil.getInstance();
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before comparing. The trailing separator
     * stops a sibling from matching, so base "/a/b" does not accept "/a/bc/x". An IOException
     * counts as outside, which makes the caller reject the path.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            logger.e(e);
            return false;
        }
    }

    /**
     * Returns "" when the lookup throws, so a failed resource lookup gives an empty message and
     * not an exception in a callback.
     */
    private String getResString(int id) {
        String resString = "";
        try {
            resString = cipCxt.getCIActivity().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resString;
    }

    /**
     * 获取文件后缀名（不含点）
     */
    public static String getFileName(String filePath) {
        // Examples: "/x/a.PNG" gives "PNG", "a.b.jpg" gives "jpg", while "a." and "abc" come back
        // unchanged and null returns null. Callers lower-case the result and compare it with
        // "png".
        if (filePath != null && filePath.length() > 0) {
            int dot = filePath.lastIndexOf('.');
            // A dot as the last character is not taken as an extension, which avoids returning an
            // empty string.
            if (dot > -1 && (dot < (filePath.length() - 1))) {
                return filePath.substring(dot + 1);
            }
        }
        return filePath;
    }

    private void handleVideoPickerResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("url");
            String thumbPath = data.getStringExtra("thumb").replace("file://", "");
            String type = getFileName(thumbPath).toLowerCase();
            String base64 = "";
            // The thumbnail is scaled to 100x100 and encoded at quality 80. A "png" extension gets
            // an image/png data URI prefix, and any other extension gets image/jpeg.
            if (encodeMode == 1) {
                base64 = IImage.bitmapToString(IImage.getImageThumbnail(thumbPath, 100, 100), 80,
                        type);
                if ("png".equals(type)) {
                    base64 = "data:image/png;base64," + base64;
                } else {
                    base64 = "data:image/jpeg;base64," + base64;
                }
            }
            callVideoPickerClosed(filePath, thumbPath, base64);
        } else if (resultCode == 1000) {
            callVideoPickerClosed("", "", "");
        }
        // Runs for every result code, so the next openVideoPicker starts with encodeMode 0 and a
        // cleared util.
        encodeMode = 0;
        imageUtil.reset();
    }

    private void callVideoPickerClosed(String filePath, String thumbPath, String thumb) {
        // Arguments are passed in order: video url, local thumbnail path, and the data URI, which
        // is empty unless encodeMode was 1.
        execJs("cipImage.onVideoPickerClosed", filePath, thumbPath, thumb);
    }

    private void callPickerClosed(String result, String filePath, String el, String errString,
                                  String json) {
        // result is "1" on success or "0" on cancel. The strings that follow come from
        // getSelectedResult, or are empty on cancel.
        execJs("cipImage.onPickerClosed", result, filePath, el, errString, json);
    }

    /**
     * 打开图片列表
     *
     * @param params
     */
    private void startPicker(final String[] params) {

        // Defaults for positional params: [0] min count, [1] max count, [2] quality, [3]–[5] flags
        // that are true only for "1", [6]/[7] thumbnail size.
        int minImageCount = 0;
        int maxImageCount = 0;
        double quality = 0.5;
        boolean isUsePng = false;
        boolean IsShowDetailedInfo = false;
        boolean NeedBase64 = false;
        int thumbWidth = 100;
        int thumbHeight = 100;

        if (params != null) {
            if (params.length > 0) {
                try {
                    // A min count that is not numeric falls back to 1, and a missing one also
                    // gives 1.
                    minImageCount = Integer.parseInt(params[0]);
                } catch (Exception e) {
                    logger.e(e);
                    minImageCount = 1;
                }
            } else {
                minImageCount = 1;
            }
            if (params.length > 1) {
                try {
                    // A max count that is not numeric or is missing becomes 0.
                    maxImageCount = Integer.parseInt(params[1]);
                } catch (Exception e) {
                    logger.e(e);
                    maxImageCount = 0;
                }
            } else {
                maxImageCount = 0;
            }
            // 压缩图片的质量参数
            if (params.length > 2) {
                try {
                    // A bad quality string keeps 0.5. The same holds for the thumbnail sizes
                    // below, which keep 100.
                    quality = Double.parseDouble(params[2]);
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            // 是否使用png格式
            if (params.length > 3) {
                try {
                    isUsePng = "1".equals(params[3]);
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            // 是否在缩略图中显示大小
            if (params.length > 4) {
                try {
                    IsShowDetailedInfo = "1".equals(params[4]);
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            // 是否直接输出base64
            if (params.length > 5) {
                try {
                    NeedBase64 = "1".equals(params[5]);
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            // 缩略图宽度
            if (params.length > 6) {
                try {
                    thumbWidth = Integer.parseInt(params[6]);
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            // 缩略图高度
            if (params.length > 7) {
                try {
                    thumbHeight = Integer.parseInt(params[7]);
                } catch (Exception e) {
                    logger.e(e);
                }
            }
        }
        // Parsing above is skipped when params is null. An empty array is parsed with defaults but
        // still rejected here before any config is written.
        if (params == null || params.length < 1) {
            // 如果没有参数
            errorCallback("openPicker", "error params!");
            return;
        }
        final double calQuality = quality;
        final int width = thumbWidth;
        final int height = thumbHeight;
        // Every picker option is written to the shared config singleton before the album screen is
        // launched. Each call overwrites all of them, so no option leaks in from an earlier
        // openPicker or openBrowser.
        CIPImageConfig.getInstance().setMinImageCount(minImageCount);
        CIPImageConfig.getInstance().setMaxImageCount(maxImageCount);
        CIPImageConfig.getInstance().setQuality(calQuality);
        CIPImageConfig.getInstance().setIsUsePng(isUsePng);
        CIPImageConfig.getInstance().setIsShowDetailedInfo(IsShowDetailedInfo);
        // Marks this as picking. startBrowser sets the same flag to true on the shared config.
        CIPImageConfig.getInstance().setIsOpenBrowser(false);
        CIPImageConfig.getInstance().setNeedBase64(NeedBase64);
        CIPImageConfig.getInstance().settHeight(height);
        CIPImageConfig.getInstance().settWidth(width);
        // Clears the previous selection so the new pick starts empty.
        CIPImageUtil.getInstance().getSelectedList().clear();
        requestPermission(PermissionUtils.REQUESTCODE.CODE_READ_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrant() {

            @Override
            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                Intent intent = NtFragActivity.initIntent(cipCxt.getCIActivity(),
                        AlbumListFragment.class, null);
                // Request code 10001 routes the result to the picker branch of onActivityResult.
                startActivityForResult(intent, 10001);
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

    /**
     * 保存到相册的结果回调
     *
     * @param result
     * @param url
     */
    private void callSaveToPhotoAlbum(String result, String url, String message) {
        execJs("cipImage.cbSaveToPhotoAlbum", result, url, message);
    }

    /**
     * 打开视频列表
     *
     * @param params
     */
    private void startVideoPicker(final String[] params) {
        // The mode is parsed only when exactly one param is given. Otherwise encodeMode keeps its
        // value, which is 0 after the last reset.
        if (params != null && params.length == 1) {
            try {
                encodeMode = Integer.parseInt(params[0]);
            } catch (Exception e) {
                logger.e(e);
            }
        }
        requestPermission(PermissionUtils.REQUESTCODE.CODE_READ_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrant() {

            @Override
            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                Intent intent = NtFragActivity.initIntent(cipCxt.getCIActivity(),
                        VideoListFragment.class, null);
                // Request code 10003 routes the result to handleVideoPickerResult on a background
                // thread.
                startActivityForResult(intent, 10003);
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

    /**
     * 打开浏览器
     *
     * @param params
     */
    private void startBrowser(String[] params) {

        if (params == null || params.length < 1) {
            // 如果没有参数
            errorCallback("openBrowser", "error params!");
            return;
        }

        final CIPImageConfig config = CIPImageConfig.getInstance();

        int startIndex = 0;
        boolean isDisplayNavArrows;
        boolean enableGrid;
        boolean isStartOnGrid;
        boolean isInitGrids;
        boolean supportCacheToAlbum;

        int size = 0;

        try {
            // params[0] must be a JSON array whose elements are URL strings or objects with "src"
            // and an optional "thumb". Each URL is normalised with UrlChange.formatURL and written
            // back into the array in place.
            JSONArray array = new JSONArray(params[0]);
            size = array.length();
            for (int i = 0; i < array.length(); i++) {
                if (array.get(i) instanceof String) {
                    String src = array.getString(i);
                    src = UrlChange.formatURL(src);
                    array.put(i, src);
                } else {
                    JSONObject obj = array.getJSONObject(i);
                    // The toast names the element's position counting from 1, so the third element
                    // gives 3. The browser is then not opened.
                    if (!obj.has("src")) {
                        RLToast.showRLToast(context,
                                context.getString(R.string.cipimage_data_elements)
                                        + (i + 1)
                                        + context.getString(R.string.cipimage_src_cannot_be_empty));
                        return;
                    }
                    String src = obj.getString("src");
                    src = UrlChange.formatURL(src);
                    obj.put("src", src);
                    if (obj.has("thumb")) {
                        String thumb = obj.getString("thumb");
                        obj.put("thumb", UrlChange.formatURL(thumb));
                        // Logs the thumb value as it was before formatting.
                        logger.i("thumb:" + thumb);
                    }
                }
            }
            config.setDataArray(array);
        } catch (Exception e1) {
            logger.e(e1);
            RLToast.showRLToast(context, getResString(R.string.cipimage_error_data));
            return;
        }
        // Options below are set only when their param is present. Otherwise the singleton keeps
        // whatever an earlier openBrowser stored.
        if (params.length > 1) {
            try {
                startIndex = Integer.parseInt(params[1]);
            } catch (NumberFormatException e) {
                logger.e(e);
                startIndex = 0;
            }
            // Out-of-range indexes reset to 0. With 3 items, "-2" gives 0, "5" gives 0 and "2"
            // gives 2, and a non-numeric value also gives 0.
            startIndex = startIndex < 0 ? 0 : startIndex;
            startIndex = startIndex < size ? startIndex : 0;
            config.setStartIndex(startIndex);
        }

        if (params.length > 2) {
            isDisplayNavArrows = "1".equals(params[2]);
            config.setIsDisplayNavArrows(isDisplayNavArrows);
        }
        if (params.length > 3) {
            enableGrid = "1".equals(params[3]);
            config.setEnableGrid(enableGrid);
        }
        if (params.length > 4) {
            isStartOnGrid = "1".equals(params[4]);
            config.setIsStartOnGrid(isStartOnGrid);
            // Shows a warning only. The browser still opens, and the start screen is chosen from
            // isStartOnGrid alone.
            if (!config.isEnableGrid() && isStartOnGrid) {
                RLToast.showRLToast(
                        context,
                        context.getString(R.string.cipimage_when_startongrid_is_true_enablegrid_cannot_be_false));
            }
        }

        if (params.length > 5) {
            isInitGrids = "1".equals(params[5]);
        }

        if (params.length > 6) {
            supportCacheToAlbum = "1".equals(params[6]);
            config.setSupportCacheToAlbum(supportCacheToAlbum);
        }
        config.setIsOpenBrowser(true);

        requestPermission(PermissionUtils.REQUESTCODE.CODE_READ_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrant() {

            @Override
            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                Intent intent = null;
                // Choosing the grid as the start screen opens PictureGridFragment. Otherwise
                // ImagePreviewFragment opens at startIndex.
                if (config.isStartOnGrid()) {
                    intent = NtFragActivity.initIntent(cipCxt.getCIActivity(),
                            PictureGridFragment.class, null);
                } else {
                    intent = NtFragActivity.initIntent(cipCxt.getCIActivity(),
                            ImagePreviewFragment.class, null);
                }
                // Request code 10002 is passed for the browser screen.
                startActivityForResult(intent, 10002);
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

    /**
     * 启动裁剪界面
     *
     * @param params
     */
    private void startCropper(final String[] params) {
        if (params == null || params.length < 1) {
            // 如果没有参数
            errorCallback("openCropper", "error params!");
            return;
        }

        requestPermission(PermissionUtils.REQUESTCODE.CODE_READ_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrant() {

            @Override
            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                // params[0] is read only after the permission is granted, so the array must stay
                // unchanged until this callback runs.
                String path = params[0];
                String formattedPath = UrlChange.formatURL(path);
                boolean fixedRatio = true;

                if (params.length > 1) {
                    // Starting at -1 makes a non-numeric value fail the range check. For example,
                    // "0.8" is stored in the quality field, while "1.5" shows a toast and keeps
                    // the previous quality.
                    double q = -1;
                    try {
                        q = Double.parseDouble(params[1]);
                    } catch (NumberFormatException e) {
                        logger.e(e);
                    }
                    if (!(q < 0) && !(q > 1)) {
                        quality = q;
                    } else {
                        RLToast.showRLToast(context,
                                getResString(R.string.cipimage_toast_quality_error));
                    }
                }
                if (params.length > 2) {
                    // fixedRatio stays true unless a third param is given, and then it is true
                    // only for "1".
                    fixedRatio = "1".equals(params[2]);
                }
                File file = null;
                // Asset images cannot be passed as a file path, so they are copied to a fixed temp
                // file. The extension is .png only when the path ends in "png" or "PNG", and any
                // other ending gives .jpg.
                if (path.startsWith("file:///android_asset/")) {
                    String type = "";
                    if (path.endsWith("PNG") || path.endsWith("png")) {
                        type = ".png";
                    } else {
                        type = ".jpg";
                    }
                    file = new File(Environment.getExternalStorageDirectory(),
                            File.separator + "cip_image_temp" + File.separator + "crop_res_temp"
                                    + type);
                    try {
                        // deleteOnExit registers the temp file for removal when the VM exits.
                        // createNewFile leaves an existing file in place, and the copy below
                        // overwrites its contents.
                        file.deleteOnExit();
                        file.createNewFile();
                    } catch (IOException e) {
                        logger.e(e);
                        RLToast.showRLToast(context,
                                getResString(R.string.cipimage_error_file_system));
                        return;
                    }
                    // A formatted path under "/data" is copied as a plain file only if its
                    // canonical path lies inside the formatted asset base folder. Other formatted
                    // paths go through the asset copy helper, and a false result stops the crop
                    // with an error callback.
                    if (formattedPath.startsWith("/data")) {
                        File source = new File(formattedPath);
                        File assetBase = new File(UrlChange.formatURL("file:///android_asset/"));
                        if (!isInsideFolder(assetBase, source)) {
                            errorCallback("openCropper", "error !");
                            return;
                        }
                        CommonUtil.copyFile(source, file);
                    } else {
                        if (!CommonUtil.copyAssetFile(context, formattedPath, file)) {
                            errorCallback("openCropper", "error !");
                            return;
                        }
                    }

                } else {
                    // Any other path is used directly after formatting, without a copy.
                    file = new File(formattedPath);
                }

                // A missing file reports onCropperClosed with "0" and an empty path, the same as a
                // permission denial.
                if (file != null && file.exists()) {
                    // Request code 10000 brings the cropped path back through onActivityResult.
                    cipCxt.jumpCorpImageActivity(CIPImage.this, file.getAbsolutePath(), quality,
                            fixedRatio, 10000);
                } else {
                    execJs("cipImage.onCropperClosed", "0", "");
                }
            }

            @Override
            public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {
                execJs("cipImage.onCropperClosed", "0", "");
            }

            @Override
            public boolean isDefaultHandleDenied() {
                return true;
            }
        });

    }

    /**
     * 保存图片到相簿
     *
     * @param params
     */
    private void startSaveToAlbum(final String[] params) {
        if (params == null || params.length < 1) {
            // 如果没有参数
            errorCallback("saveToPhotoAlbum", "error params!");
            return;
        }
        requestPermission(PermissionUtils.REQUESTCODE.CODE_WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrant() {

            @Override
            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                // The Thread object serves only as a Runnable. runOnUiThread calls its run() on
                // the UI thread and starts no new thread.
                cipCxt.getCIActivity().runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        String url = params[0];
                        String name = "";
                        if (params.length > 1) {
                            // The optional second param is the name passed to savaUrlFileToAlbum,
                            // and it defaults to "".
                            name = params[1];
                        }
                        url = UrlChange.formatURL(url);
                        IImage.savaUrlFileToAlbum(cipCxt.getCIActivity(), url,
                                new IImage.OnImageLoadStatusListener() {

                                    @Override
                                    public void onStatusChange(String tag, int loadStatus,
                                                               String failMsg, String url) {
                                        logger.e(loadStatus + "--" + failMsg + "--" + url);
                                        // Status 1 reports success and passes failMsg through as
                                        // the message. Statuses 2 and 3 report "0" with a
                                        // save-failed or image-null message, and other statuses
                                        // send no callback.
                                        switch (loadStatus) {
                                            case 1:
                                                callSaveToPhotoAlbum("1", url, failMsg);
                                                break;
                                            case 2:
                                                callSaveToPhotoAlbum("0", url,
                                                        getResString(R.string.cipimage_error_image_save));
                                                break;
                                            case 3:
                                                callSaveToPhotoAlbum("0", url,
                                                        getResString(R.string.cipimage_error_image_null));
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                }, name);
                    }
                });

            }

            @Override
            public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {
                // On denial, the name param (or "") is sent in the url slot of cbSaveToPhotoAlbum,
                // not the url.
                String name = "";
                if (params.length > 1) {
                    name = params[1];
                }
                callSaveToPhotoAlbum("0", name,
                        getResString(R.string.cipimage_error_file_system));

            }

            @Override
            public boolean isDefaultHandleDenied() {
                return true;
            }
        });
    }

    /**
     * 清除临时文件
     *
     * @param params
     */
    private void clearTempFiles(String[] params) {
        requestPermission(PermissionUtils.REQUESTCODE.CODE_WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrant() {

            @Override
            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                // Deletion runs on the UI thread through runOnUiThread. The Thread object is only
                // used as a Runnable. No callback reports the outcome to the script.
                cipCxt.getCIActivity().runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        File f = new File(Environment.getExternalStorageDirectory(),
                                File.separator + "cip_image_temp");
                        File[] files = f.listFiles();
                        // 目录不存在时 listFiles 返回 null
                        if (files == null) {
                            return;
                        }
                        // Only direct children of the temp folder are deleted. delete() returns
                        // false for a non-empty subdirectory, and that result is not checked.
                        for (File file : files) {
                            file.delete();
                        }
                    }
                });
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

    /**
     * 加载缩略图base64编码
     *
     * @param params
     */
    private void loadThumbnailBase64(final String[] params) {
        // Without a source it returns with no callback, so the script receives no
        // cbGetThumbnailBase64 call.
        if (params == null || params.length < 1) {
            return;
        }
        final String src = params[0];

        requestPermission(PermissionUtils.REQUESTCODE.CODE_READ_EXTERNAL_STORAGE, new PermissionUtils.PermissionGrant() {

            @Override
            public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                // Defaults are a data URI prefix on, a 100x100 thumbnail and encode quality 100. A
                // param that fails to parse keeps its default.
                int isDataURI = 1;
                int widththumb = 100;
                int heightthumb = 100;
                int qualitythumb = 100;
                if (params.length > 1) {
                    try {
                        isDataURI = Integer.parseInt(params[1]);
                    } catch (Exception e) {
                        logger.e(e);
                    }
                }
                if (params.length > 2) {
                    try {
                        widththumb = Integer.parseInt(params[2]);
                    } catch (Exception e) {
                        logger.e(e);
                    }
                }
                if (params.length > 3) {
                    try {
                        heightthumb = Integer.parseInt(params[3]);
                    } catch (Exception e) {
                        logger.e(e);
                    }
                }
                if (params.length > 4) {
                    try {
                        qualitythumb = Integer.parseInt(params[4]);
                    } catch (Exception e) {
                        logger.e(e);
                    }
                }

                String srcNew = UrlChange.formatURL(src);
                // The extension picks the encoding and the prefix. Only "png" is treated as PNG,
                // and anything else is labelled image/jpeg.
                String type = getFileName(srcNew).toLowerCase();

                String thumb = IImage.bitmapToString(
                        IImage.getImageThumbnail(srcNew, widththumb, heightthumb), qualitythumb,
                        type);
                // The callback echoes the unformatted src so the script can match the reply to its
                // request.
                if (isDataURI == 1) {
                    if ("png".equals(type))
                        execJs("cipImage.cbGetThumbnailBase64", src, "data:image/png;base64,"
                                + thumb);
                    else
                        execJs("cipImage.cbGetThumbnailBase64", src, "data:image/jpeg;base64,"
                                + thumb);
                } else {
                    // Any isDataURI value other than 1 sends the raw base64 without a prefix.
                    execJs("cipImage.cbGetThumbnailBase64", src, thumb);
                }
            }

            @Override
            public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {
                // A denied permission still answers with an empty thumbnail for this src.
                execJs("cipImage.cbGetThumbnailBase64", src, "");
            }

            @Override
            public boolean isDefaultHandleDenied() {
                return true;
            }
        });
    }

    @Override
    public boolean onCreate() {
        // The lifecycle hooks do no work and each returns false.
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.e("onActivityResult");

        // A crop result of RESULT_OK returns the path from the "data" extra. Any other result
        // reports "0" with an empty path.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                String filePath = data.getStringExtra("data");
                execJs("cipImage.onCropperClosed", new String[]{"1", filePath});
            } else {
                execJs("cipImage.onCropperClosed", new String[]{"0", ""});
            }
        } else if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                // The selection result is built on a new thread. The three strings from
                // getSelectedResult become filePath, el and json in that order, and the errString
                // slot gets "ok". reset() runs after the callback so the selection is still there
                // while it is read.
                new Thread() {

                    @Override
                    public void run() {
                        String[] imgs = imageUtil.getSelectedResult(cipCxt.getCIActivity());
                        callPickerClosed("1", imgs[0], imgs[1], "ok", imgs[2]);
                        imageUtil.reset();
                    }
                }.start();

            } else {
                // Cancel reports "0" with a localised message and resets the util on the calling
                // thread.
                callPickerClosed("0", "", "", getResString(R.string.cipimage_select_the_canceled),
                        "");
                imageUtil.reset();
            }
        } else if (requestCode == 10003) {
            // The video result is handled off the calling thread because it may decode and encode
            // a thumbnail. Request code 10002 has no branch here.
            new Thread() {

                @Override
                public void run() {
                    handleVideoPickerResult(resultCode, data);
                }
            }.start();
        }
    }

    @Override
    public String getPluginName() {
        // The callback names used with execJs share this "cipImage" prefix.
        return "cipImage";
    }

    /**
     * Script entry points. Each forwards its positional string params to the matching private
     * method, which checks them and reports through execJs.
     */
    @ORMPluginInteface
    @NotProguard
    public void openPicker(String[] params, CIArgs args) {
        startPicker(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void openBrowser(String[] params, CIArgs args) {
        startBrowser(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void openCropper(String[] params, CIArgs args) {
        startCropper(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void saveToPhotoAlbum(String[] params, CIArgs args) {
        startSaveToAlbum(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void clearOutputImages(String[] params, CIArgs args) {
        // clearTempFiles does not read params.
        clearTempFiles(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void openVideoPicker(String[] params, CIArgs args) {
        startVideoPicker(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void getThumbnailBase64(String[] params, CIArgs args) {
        // With no params, the helper returns without calling back.
        loadThumbnailBase64(params);
    }

}
