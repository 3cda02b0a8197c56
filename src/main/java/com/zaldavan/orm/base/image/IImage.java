package com.zaldavan.orm.base.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image helpers on the platform alone: loading a local, resource or web image into a view,
 * thumbnails, bitmap to Base64 text or to a file, EXIF orientation, saving to the album and
 * sharing.
 */
public class IImage {

    /**
     * loadStatus: 1 done, 2 failed while saving, 3 no image.
     */
    public interface OnImageLoadStatusListener {
        /**
         * Every call from this class passes the source url as both tag and url; on success failMsg
         * carries the saved uri or file path.
         */
        void onStatusChange(String tag, int loadStatus, String failMsg, String url);
    }

    /**
     * Carries listener callbacks and view updates back to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Reads the image behind a path, a file:// url, a res://name.png url or an http(s) url; null
     * when there is none. A web image is read on the calling thread.
     */
    private static Bitmap loadBitmap(Context context, String url) {
        if (StringUtils.isNull(url)) return null;
        try {
            if (url.startsWith("res://")) {
                String name = url.substring(6);
                int dot = name.lastIndexOf('.');
                int id = ResUtils.getRes(context).getResDrawableID(dot > 0 ? name.substring(0, dot) : name);
                return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // The web image is fetched with default connection settings and the connection is
                // closed once decoding ends.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    InputStream in = conn.getInputStream();
                    return BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            }
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        } catch (Exception e) {
            // Any failure, network or decoding, is logged and ends as null.
            logger.e(e);
            return null;
        }
    }

    public static void loadImage(String url, ImageView imageView) {
        // Placeholder and error 0 mean no placeholder and no error image.
        loadImage(url, imageView, 0, 0);
    }

    public static void loadImage(String url, ImageView imageView, int placeholder) {
        // One resource serves as both the placeholder and the error image.
        loadImage(url, imageView, placeholder, placeholder);
    }

    public static void loadImage(final String url, final ImageView imageView, int placeholder, final int error) {
        if (imageView == null) return;
        // With 0 the view keeps its current image until the result arrives.
        if (placeholder != 0) imageView.setImageResource(placeholder);
        // The tag records the url this view now wants; the result posted back is checked against
        // it.
        imageView.setTag(url);
        final Context context = imageView.getContext();
        // Each call starts its own thread; nothing is pooled or cached between calls.
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(context, url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view reused for another url keeps the newer one.
                        if (url == null ? imageView.getTag() != null : !url.equals(imageView.getTag())) return;
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (error != 0) {
                            imageView.setImageResource(error);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Sets the image at once, on the calling thread.
     */
    public static void loadImageDrawable(String url, ImageView imageView) {
        // On the main thread a web url ends in the platform's network-on-main-thread exception,
        // which loadBitmap logs, so the view is left unchanged.
        Bitmap bitmap = loadBitmap(imageView.getContext(), url);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
    }

    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        if (width > 0 && height > 0) {
            // A 4000x3000 photo for 200x200 gives min(20, 15) = 15; the decoder rounds a sample
            // size down to a power of two, so 8 is used.
            scale = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A non-positive width or height returns the sampled image as decoded, and a missing file
        // returns null.
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        // Center-crops to exactly width by height and recycles the sampled bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Base64 of the bitmap, as PNG when type is "png", else JPEG at the given quality.
     */
    public static String bitmapToString(Bitmap bitmap, int quality, String type) {
        if (bitmap == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The type is compared without case; PNG is lossless and ignores quality.
        bitmap.compress("png".equalsIgnoreCase(type) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                quality, out);
        // NO_WRAP keeps the encoded text on one line; a null bitmap gives empty text.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static boolean bitmapToFile(Bitmap bitmap, String path, boolean isJpg, int quality) {
        if (bitmap == null) return false;
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // Missing parent folders are created; an existing file at the path is overwritten.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            // The result of compress is the result of the whole call.
            return bitmap.compress(isJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
        } catch (Exception e) {
            logger.e(e);
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                logger.e(e);
            }
        }
    }

    /**
     * Turns a photo upright by its EXIF orientation into a new JPEG beside it and returns that
     * path; the path itself when it needs no turn or can't be read.
     */
    public static String adjustOritation(String path, int quality) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations count; flipped or transposed orientations give 0 and
            // leave the path as it is.
            int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degree == 0) return path;
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) return path;
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // /sdcard/a/photo.jpeg turned 90 gives /sdcard/a/photo_90.jpg; a path with no dot
            // after its first character gets _90.jpg appended.
            String newPath = path.substring(0, path.lastIndexOf('.') > 0 ? path.lastIndexOf('.') : path.length())
                    + "_" + degree + ".jpg";
            // If writing the turned copy fails, the original path comes back.
            return bitmapToFile(turned, newPath, true, quality) ? newPath : path;
        } catch (Exception e) {
            logger.e(e);
            return path;
        }
    }

    public static void savaUrlFileToAlbum(Context context, String url, OnImageLoadStatusListener listener) {
        savaUrlFileToAlbum(context, url, listener, "");
    }

    /**
     * Saves the image into the system album in the background; the listener hears 1 with the
     * saved uri, 2 when saving failed, 3 when there is no image.
     */
    public static void savaUrlFileToAlbum(final Context context, final String url,
                                          final OnImageLoadStatusListener listener, final String name) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmap(context, url);
                if (bitmap == null) {
                    // No image reaches the listener as status 3 with an empty message.
                    post(listener, url, 3, "", url);
                    return;
                }
                try {
                    // Without a name the title is IMG_ followed by the current milliseconds.
                    String title = StringUtils.isNull(name) ? "IMG_" + System.currentTimeMillis() : name;
                    // insertImage returns the new image's content uri as text, or null when the
                    // insert did not happen.
                    String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
                    if (uri == null) {
                        post(listener, url, 2, "", url);
                    } else {
                        post(listener, url, 1, uri, url);
                    }
                } catch (Exception e) {
                    logger.e(e);
                    post(listener, url, 2, e.getMessage(), url);
                }
            }
        }.start();
    }

    /**
     * Copies the image into the app's cache and offers it to other apps with a share chooser.
     */
    public static void savaUrlFileToShare(final Context context, final String url,
                                          final OnImageLoadStatusListener listener) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmap(context, url);
                if (bitmap == null) {
                    post(listener, url, 3, "", url);
                    return;
                }
                // Prefers the external cache folder and falls back to the internal one; the file
                // name is unique per millisecond.
                File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                        : context.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
                // The copy is written as JPEG at full quality.
                if (!bitmapToFile(bitmap, file.getAbsolutePath(), true, 100)) {
                    post(listener, url, 2, "", url);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The file is passed as the shared stream through FileUtils.providerUri, and the
                // read grant lets the receiving app open it.
                intent.putExtra(Intent.EXTRA_STREAM, FileUtils.providerUri(context, file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, null);
                // NEW_TASK lets a context that is not an activity start the chooser.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
                // Success is reported once the chooser is started, not when a target app takes the
                // image.
                post(listener, url, 1, file.getAbsolutePath(), url);
            }
        }.start();
    }

    private static void post(final OnImageLoadStatusListener listener, final String tag, final int status,
                             final String msg, final String url) {
        // A null listener only silences the status report; the work itself still runs.
        if (listener == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStatusChange(tag, status, msg, url);
            }
        });
    }
}
