package com.zaldavan.orm.lib.ci.plugin.image.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.image.model.PictureFolder;
import com.zaldavan.orm.lib.ci.plugin.image.model.PictureInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's state while its screens are open: the pictures of the folder shown and the
 * sources chosen so far; and what the picker hands back. The short names are the ones the
 * screens call: c() is getInstance(), e() getSelectedList(), a(JSONArray) the browser's
 * pictures, a(List) / b() set and get the folder's pictures.
 */
public class CIPImageUtil {
    private static CIPImageUtil instance;

    private final List<String> selected = new ArrayList<>();
    private List<PictureInfo> pictures = new ArrayList<>();

    public static synchronized CIPImageUtil getInstance() {
        if (instance == null) {
            instance = new CIPImageUtil();
        }
        return instance;
    }

    public static CIPImageUtil c() {
        return getInstance();
    }

    /** The chosen sources, the same live list each time. */
    public List<String> getSelectedList() {
        return selected;
    }

    public List<String> e() {
        return getSelectedList();
    }

    public void a(List<PictureInfo> pictures) {
        this.pictures = pictures;
    }

    public List<PictureInfo> b() {
        return pictures;
    }

    /** The browser's data: plain urls or {src, thumb, desc} objects. */
    public List<PictureInfo> a(JSONArray data) {
        List<PictureInfo> list = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            PictureInfo info = new PictureInfo();
            JSONObject obj = data.optJSONObject(i);
            if (obj == null) {
                info.setSrc(data.optString(i));
            } else {
                info.setSrc(obj.optString("src"));
                info.setThumb(obj.has("thumb") ? obj.optString("thumb") : null);
                info.setDesc(obj.optString("desc"));
            }
            // The browser keeps the page's order; the grid sorts newest first.
            info.setLastModified(data.length() - i);
            list.add(info);
        }
        return list;
    }

    public void reset() {
        selected.clear();
        pictures = new ArrayList<>();
    }

    /**
     * Writes the chosen pictures, compressed as the config asks, into cip_image_temp and answers
     * {paths, base64 thumbnails, details}, each a JSON array ("" for the last two unless asked).
     */
    public String[] getSelectedResult(Context context) {
        CIPImageConfig config = CIPImageConfig.getInstance();
        File out = new File(Environment.getExternalStorageDirectory(), "cip_image_temp");
        out.mkdirs();
        JSONArray paths = new JSONArray();
        JSONArray thumbs = new JSONArray();
        JSONArray details = new JSONArray();
        for (String src : new ArrayList<>(selected)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(src);
                String name = new File(src).getName();
                int dot = name.lastIndexOf('.');
                String ext = config.isUsePng() ? ".png" : ".jpg";
                File target = new File(out, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ext);
                if (!IImage.bitmapToFile(bitmap, target.getAbsolutePath(), !config.isUsePng(), (int) (config.getQuality() * 100))) {
                    continue;
                }
                paths.put(target.getAbsolutePath());
                if (config.isNeedBase64()) {
                    String type = config.isUsePng() ? "png" : "jpeg";
                    thumbs.put("data:image/" + type + ";base64," + IImage.bitmapToString(
                            IImage.getImageThumbnail(target.getAbsolutePath(), config.gettWidth(), config.gettHeight()), 80, type));
                }
                if (config.isShowDetailedInfo()) {
                    details.put(new JSONObject().put("src", src).put("path", target.getAbsolutePath())
                            .put("width", bitmap.getWidth()).put("height", bitmap.getHeight()).put("size", target.length()));
                }
            } catch (Exception e) {
                logger.e(e);
            }
        }
        return new String[]{paths.toString(), config.isNeedBase64() ? thumbs.toString() : "",
                config.isShowDetailedInfo() ? details.toString() : ""};
    }

    /** The media store's rows at the uri (path and time), newest first. */
    static List<PictureInfo> query(Context context, Uri uri) {
        List<PictureInfo> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                PictureInfo info = new PictureInfo();
                info.setSrc(path);
                info.setLastModified(cursor.getColumnCount() > 1 ? cursor.getLong(1) : new File(path).lastModified());
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The media store's pictures, grouped by folder. */
    public static List<PictureFolder> getImageFolders(Context context) {
        return group(query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    /**
     * The media store's videos, grouped by folder; each has a thumbnail picture (a frame written
     * to cip_image_temp, or the video itself when no frame can be had).
     */
    public static List<PictureFolder> getVideoFolders(Context context) {
        List<PictureInfo> videos = query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        File out = new File(Environment.getExternalStorageDirectory(), "cip_image_temp");
        out.mkdirs();
        for (PictureInfo video : videos) {
            File thumb = new File(out, "video_" + Math.abs(video.getSrc().hashCode()) + ".jpg");
            if (!thumb.exists()) {
                Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getSrc(), MediaStore.Video.Thumbnails.MINI_KIND);
                IImage.bitmapToFile(frame, thumb.getAbsolutePath(), true, 80);
            }
            video.setThumb("file://" + (thumb.exists() ? thumb.getAbsolutePath() : video.getSrc()));
        }
        return group(videos);
    }

    private static List<PictureFolder> group(List<PictureInfo> items) {
        Map<String, PictureFolder> folders = new LinkedHashMap<>();
        for (PictureInfo item : items) {
            String folder = new File(item.getSrc()).getParent();
            PictureFolder pictureFolder = folders.get(folder);
            if (pictureFolder == null) {
                pictureFolder = new PictureFolder(folder);
                folders.put(folder, pictureFolder);
            }
            pictureFolder.pictureInfos.add(item);
        }
        return new ArrayList<>(folders.values());
    }
}
