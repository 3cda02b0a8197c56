/*
 * Camera plugin that lets script code take a photo either with the system camera app (open) or
 * with the in-app CustomCameraFragment (openInternal), and sends the resulting file path back
 * through execJs. Each entry point resets and then parses the compression options, creates the
 * target file in photoFile, asks for camera permission and starts an activity for result.
 * onActivityResult reads that same photoFile, so a start call must come before the result arrives.
 * It then checks EXIF orientation and either returns the path at once or rotates and recompresses
 * the image on a worker thread. The worker posts a Message whose what value (1 or 2) selects the
 * callback in onHandleMessage.
 */
package com.zaldavan.orm.lib.ci.plugin.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.PermissionUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.camera.utils.BitmapUtil;
import com.zaldavan.orm.lib.ci.plugin.camera.utils.MemoryUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CIPCamera extends CIPlugin {

    /**
     * Request codes let onActivityResult tell a system-camera result (66) from a
     * CustomCameraFragment result (67), which in turn decides whether cbOpen or cbOpenInternal is
     * called.
     */
    private static final int REQUESTCODE_CAMERA = 66;
    private static final int REQUESTCODE_CAMERA_INTERNAL = 67;

    /**
     * True only when the first parameter parses to exactly 1; when false and the photo needs no
     * rotation, the captured file is returned untouched.
     */
    private boolean compressEnabled;
    /**
     * JPEG quality passed to Bitmap.compress in makePicture and kept within 1..100; a parse
     * failure or an out-of-range value becomes 100.
     */
    private int mQuality;
    /**
     * Decode subsampling factor: reset to 1 for each request and after each makePicture run,
     * raised by the target-size calculation and doubled on each OutOfMemoryError retry.
     */
    private int mInSampleSize;
    /**
     * Target height and width from the size JSON; -1 means no target, and makePicture computes a
     * target-based sample size only when both are set.
     */
    private int mPhotoHeight;
    private int mPhotoWidth;

    /**
     * 拍照临时存放路径
     */
    private File photoFile;
    /**
     * Timestamp with one-second resolution used for file names, so two names created within the
     * same second are identical.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /**
     * Activity taken from the plugin host, used for the content resolver, the memory check and
     * toasts.
     */
    private Context context;

    public CIPCamera(CIInterface cipCxt) {
        super(cipCxt);
        context = cipCxt.getCIActivity();
    }

    @Override
    public String getPluginName() {
        return "cipCamera";
    }

    @Override
    public void onHandleMessage(Message message) {
        // Every worker message ends the loading indicator shown before the thread started,
        // including messages with an unknown what value.
        cipCxt.getCIActivity().dismissLoading();
        switch (message.what) {
            case 1:
                String rl = message.getData().getString("path");
                // makePicture returns null on a decode, rotate or IO failure, which is reported as
                // a storage error instead of calling back with no path.
                if (rl == null) {
                    logger.i("【onActivityResult】【系统相机】  makePictrue return null");
                    errorCallback("onActivityResult", "Storage error or no permission");
                    return;
                }
                execJs("cipCamera.cbOpen", rl);
                break;
            case 2:
                String rl2 = message.getData().getString("path");
                if (rl2 == null) {
                    errorCallback("onActivityResult", "Storage error or no permission");
                    return;
                }
                execJs("cipCamera.cbOpenInternal", rl2);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; other result codes send nothing back to the script.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUESTCODE_CAMERA) {
                try {
                    // The source path is chosen in this order: the photoFile given to the camera,
                    // then the returned URI, then the thumbnail bitmap in the extras.
                    String finalPath = "";
                    // startCamera sets photoFile before every launch, so the intent data fallbacks
                    // are used only when the field is null, for example after onDestroy cleared
                    // it.
                    if (photoFile != null) {
                        logger.i("【系统相机】  finalPath = " + photoFile.getAbsolutePath());
                        finalPath = photoFile.getAbsolutePath();
                    } else if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String uriString = uri.toString();
                            if (URLUtil.isFileUrl(uriString)) {
                                finalPath = uriString.replace("file://", "");
                                logger.i("【onActivityResult】【系统相机】  finalPath = " + finalPath);
                            } else if (URLUtil.isContentUrl(uriString)) {
                                // Content URIs are resolved to a file path through the MediaStore
                                // DATA column of the first row; if there is no row the path stays
                                // empty and the error branch below runs.
                                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                                if (cursor.moveToFirst()) {
                                    finalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                }
                                cursor.close();
                            }
                        } else {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                Bitmap bitmap = (Bitmap) bundle.get("data");
                                if (bitmap != null) {
                                    // With no URI, the extras bitmap is saved at full JPEG quality
                                    // to a fixed demo.jpg in the camera directory, overwriting any
                                    // earlier file of that name.
                                    finalPath = DirUtils.getInstance().getCameraDir() + File.separator + "demo.jpg";
                                    File f = new File(finalPath);
                                    if (!f.exists()) {
                                        f.createNewFile();
                                    }
                                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(finalPath)))) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                        bos.flush();
                                    }
                                    // The bitmap is recycled once written because only the file is
                                    // used afterwards.
                                    bitmap.recycle();
                                    System.gc();
                                }
                            }
                        }
                    }
                    // An empty path means none of the three sources produced a file.
                    if (StringUtils.isNull(finalPath)) {
                        errorCallback("onActivityResult", "Storage error or no permission");
                        return;
                    }
                    logger.i("【onActivityResult】【系统相机】  finalPath = " + finalPath);
                    if (URLUtil.isFileUrl(finalPath)) {
                        finalPath = finalPath.replace("file://", "");
                    }
                    ExifInterface exifInterface = new ExifInterface(finalPath);
                    int degree = 0;
                    // A missing tag reads as -1 and, like flipped or transverse orientations,
                    // falls to the default case and counts as 0 degrees; only the three pure
                    // rotations change degree, e.g. ROTATE_90 gives 90.
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    switch (orientation) {
                        default:
                        case ExifInterface.ORIENTATION_UNDEFINED:
                        case ExifInterface.ORIENTATION_NORMAL:
                            degree = 0;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                    }
                    // Processing is skipped only when neither compression nor rotation is needed;
                    // otherwise decoding, rotating and re-encoding run off the UI thread, and the
                    // result returns through mHandler.
                    if (compressEnabled == false && degree == 0) {
                        //不压缩、不旋转
                        execJs("cipCamera.cbOpen", finalPath);
                    } else {
                        //需要压缩、旋转
                        final String tempPath = finalPath;
                        final int tmpDegree = degree;
                        // Loading is shown here and dismissed in onHandleMessage or onPause.
                        cipCxt.getCIActivity().showLoading();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String rl = makePicture(new File(tempPath), tmpDegree);
                                // A what value of 1 routes the result to the cbOpen case in
                                // onHandleMessage; the path in the bundle is null when makePicture
                                // failed.
                                android.os.Message message = new android.os.Message();
                                message.what = 1;
                                message.obj = CIPCamera.this;
                                Bundle bundle = new Bundle();
                                bundle.putString("path", rl);
                                message.setData(bundle);
                                mHandler.sendMessage(message);

                            }
                        }).start();
                    }
                } catch (Exception e) {
                    logger.e(e);
                    errorCallback("onActivityResult", "Storage error or no permission");
                }
            } else if (requestCode == REQUESTCODE_CAMERA_INTERNAL) {
                // The internal camera writes to the photoFile path passed in its bundle, so that
                // path is read back directly and the intent data is not consulted.
                final String path = photoFile.getAbsolutePath();
                if (path != null) {
                    ExifInterface exifInterface = null;
                    try {
                        // In this branch only an IOException from reading EXIF is caught and
                        // reported.
                        exifInterface = new ExifInterface(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorCallback("onActivityResult", "Storage error or no permission");
                        return;
                    }
                    int degree = 0;
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    switch (orientation) {
                        default:
                        case ExifInterface.ORIENTATION_UNDEFINED:
                        case ExifInterface.ORIENTATION_NORMAL:
                            degree = 0;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                    }
                    // Same decision as in the system camera branch, but results go to
                    // cbOpenInternal and worker messages use what value 2.
                    if (compressEnabled == false && degree == 0) {
                        //不压缩、不旋转
                        execJs("cipCamera.cbOpenInternal", path);
                    } else {
                        //需要压缩、旋转
                        final int tmpDegree = degree;
                        cipCxt.getCIActivity().showLoading();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String result = makePicture(new File(path), tmpDegree);
                                Message message = new Message();
                                message.what = 2;
                                message.obj = CIPCamera.this;
                                Bundle bundle = new Bundle();
                                bundle.putString("path", result);
                                message.setData(bundle);
                                mHandler.sendMessage(message);

                            }
                        }).start();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public boolean onPause() {
        // Hides any loading indicator if the page pauses while a worker thread is still
        // processing; the later message dismisses it again.
        cipCxt.getCIActivity().dismissLoading();
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onDestroy() {

        // Clearing photoFile makes a later system-camera result fall back to the intent data.
        if (photoFile != null) {
            photoFile = null;
        }
        return true;
    }

    @ORMPluginInteface
    @NotProguard
    public void open(String[] params, CIArgs cb) {
        // Script entry point; the callback argument is not used, and results come back through
        // execJs or errorCallback.
        startCamera(params);
    }

    @ORMPluginInteface
    @NotProguard
    public void openInternal(String[] params, CIArgs cb) {
        startCameraInternal(params);
    }


    private void startCamera(String[] params) {
        // Options are reset on every call so that values from a previous request never carry over
        // into this one.
        resetOptions();
        if (params.length >= 1) {
            int compress = 0;
            try {
                // A non-numeric first parameter leaves compress at 0, which disables compression.
                compress = Integer.parseInt(params[0]);
            } catch (NumberFormatException e) {
                logger.e(e);
            }
            this.compressEnabled = compress == 1 ? true : false;
            // Quality and size are read only when compression is on; e.g. ["0","50"] keeps quality
            // at 100.
            if (params.length >= 2 && compressEnabled) {
                try {
                    mQuality = Integer.parseInt(params[1]);
                } catch (NumberFormatException e) {
                    logger.e(e);
                    mQuality = 100;
                }
                // For example, "0" or "150" both fall back to 100.
                if (mQuality < 1 || mQuality > 100) {
                    mQuality = 100;
                }
                if (params.length >= 3) {
                    String size = params[2];
                    try {
                        // Size is a JSON object whose width and height are read with getString and
                        // parsed, e.g. {"width":800,"height":600} sets 800 and 600; a value of
                        // zero or less keeps the -1 set by resetOptions.
                        JSONObject object = new JSONObject(size);
                        int width = Integer.parseInt(object.getString("width"));
                        int height = Integer.parseInt(object.getString("height"));
                        if (width > 0)
                            this.mPhotoWidth = width;
                        if (height > 0)
                            this.mPhotoHeight = height;
                    } catch (JSONException | NumberFormatException e) {
                        logger.e(e);
                        // Any malformed size clears both dimensions, so no target-based
                        // subsampling happens.
                        this.mPhotoWidth = -1;
                        this.mPhotoHeight = -1;
                    }
                }
            }
        }

        // Low memory aborts the request before any file is created or activity started, showing a
        // toast but making no errorCallback.
        if (MemoryUtil.isLowMemory(context)) {
            logger.e("【open】\t   内存不足,无法打开相机   memoryInfo.lowMemory == true ");
            RLToast.showRLToast(context, cipCxt.getCIActivity().getString(R.string.plugin_camera_low_memory_tips));
            Runtime.getRuntime().gc();
            return;
        }

        // Without mounted external storage no file can be created, so the script is told through
        // errorCallback.
        if (DirUtils.getMounted()) {
            if (this.compressEnabled == false) {
                // Both settings produce a fresh timestamped file in the camera directory.
                photoFile = new File(DirUtils.getInstance().getCameraDir() + File.separator + createFileName());
            } else {
                photoFile = new File(DirUtils.getInstance().getCameraDir() + File.separator + createFileName());
            }
            // A failure of createNewFile is only logged, and the camera is still launched with
            // that path.
            if (!photoFile.exists()) {
                try {
                    photoFile.createNewFile();
                } catch (IOException e) {
                    logger.e(e);
                }
            }
            requestPermission(PermissionUtils.REQUESTCODE.CODE_CAMERA, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(PermissionUtils.REQUESTCODE code) {
                    Intent takePhotoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                        uri = CIPCamera.this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        uri = Uri.fromFile(photoFile);
                    }
                    // EXTRA_OUTPUT makes the camera write the full-size image to photoFile, which
                    // onActivityResult then reads.
                    takePhotoIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
                    takePhotoIntent.setFlags(4194304);
                    startActivityForResult(takePhotoIntent, REQUESTCODE_CAMERA);
                }

                @Override
                public void onPermissionDenied(PermissionUtils.REQUESTCODE code) {
                    CIPCamera.this.errorCallback("open", CIPCamera.this.cipCxt.getCIActivity().getString(R.string.error_sdcard_is_not_available));
                }

                @Override
                public boolean isDefaultHandleDenied() {
                    return true;
                }

            });
        } else {
            logger.e("【open】 SD卡不可用");
            RLToast.showRLToast(context, cipCxt.getCIActivity().getString(R.string.error_sdcard_is_not_available));
            errorCallback("open", cipCxt.getCIActivity().getString(R.string.error_sdcard_is_not_available));
        }
    }

    /**
     * Decodes tempFile with subsampling, rotates it by degree, writes it as JPEG at mQuality to a
     * new timestamped file and returns that path, or null on failure. The finally block deletes
     * the source file whether the run succeeds or fails.
     */
    private String makePicture(File tempFile, int degree) {
        logger.i("【makePictrue】	图片临时存放路径tempPath---->" + tempFile);
        logger.i("【makePictrue】	图片方向degree---->" + degree);
        String newPath = DirUtils.getInstance().getCameraDir() + File.separator + this.createFileName();
        logger.i("【makePictrue】	newPath---->" + newPath);


        // The first pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels; if it fails the bounds stay unset and decoding continues.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream boundsStream = new FileInputStream(tempFile.getAbsolutePath())) {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } catch (IOException e) {
            logger.e(e);
        }
        // The target-based factor only raises the current value, so a larger factor left by an
        // earlier OutOfMemoryError retry is kept.
        if (mPhotoWidth != -1 && mPhotoHeight != -1) {
            int sampleSize = BitmapUtil.calculateInSampleSize(options, mPhotoWidth, mPhotoHeight);
            if (sampleSize > mInSampleSize) {
                mInSampleSize = sampleSize;
            }
            logger.i("【makePictrue】	根据压缩图片目标宽高计算压缩比"
                    + "  mPhotoWidth = " + mPhotoWidth
                    + " mPhotoHeight = " + mPhotoHeight
                    + " mInSampleSize = " + mInSampleSize
            );
        }
        // The second pass decodes pixels with the chosen factor; for example, inSampleSize 2 gives
        // half the width and half the height.
        options.inSampleSize = mInSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[64 * 1024];
        options.inJustDecodeBounds = false;
        logger.i("【makePictrue】	压缩比mInSampleSize---->" + mInSampleSize);
        logger.i("【makePictrue】	压缩质量mQuality---->" + mQuality);
        File newFile = new File(newPath);
        Bitmap tempBitmap = null;
        try {
            try {
                /** -----将图片等比例压缩至mPhotoWidth和mPhotoHeight之内,其实mPhotoWidth和mPhotoHeight就是这张图片的目标宽高*/
                try (FileInputStream inputStream = new FileInputStream(tempFile.getAbsolutePath())) {
                    tempBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                }
                // decodeStream returns null when the file cannot be decoded as an image.
                if (tempBitmap == null) {
                    logger.i("【makePictrue】	生成临时位图失败，tmpPicture == null return");
                    return null;
                }
                if (degree > 0) {
                    // rotate returns the bitmap used from here on, and a null result ends the run.
                    tempBitmap = BitmapUtil.rotate(tempBitmap, degree);
                    if (tempBitmap == null) {
                        logger.i("【makePictrue】	旋转临时位图失败，tmpPicture == null return");
                        return null;
                    }
                }

                // Output goes to newPath and never over tempFile, so the source is still intact if
                // encoding throws.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile))) {
                    tempBitmap.compress(Bitmap.CompressFormat.JPEG, this.mQuality, bos);
                    bos.flush();
                }
                // The factor goes back to 1 for the next request; the finally block does the same
                // on every path.
                mInSampleSize = 1;
                try {
                    tempFile.delete();
                } catch (Exception e) {
                    logger.e(e);
                }
                return newPath;
            } catch (OutOfMemoryError e) {
                //try again
                logger.e(e);
                // Frees the failed bitmap before retrying so that the retry has memory to work
                // with.
                if (tempBitmap != null) {
                    tempBitmap.recycle();
                    tempBitmap = null;
                }
                // Each OutOfMemoryError doubles the factor and recurses, e.g. 1 then 2 then 4. The
                // recursive call runs before this frame's finally block, so it sees the doubled
                // value while the source file still exists.
                mInSampleSize = mInSampleSize * 2;
                return makePicture(tempFile, degree);
            } catch (FileNotFoundException e) {
                logger.e(e);
                return null;
            } catch (IOException e) {
                logger.e(e);
                return null;
            }
        } finally {
            // Runs after any return, including after a recursive retry has finished: it resets the
            // factor, recycles the last bitmap and deletes the source file.
            mInSampleSize = 1;
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
            tempFile.delete();
            System.gc();
        }
    }

    private String createFileName() {
        Date date = new Date();
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Defaults are no compression, quality 100, sample factor 1 and no target size.
     */
    private void resetOptions() {
        compressEnabled = false;
        mQuality = 100;
        mInSampleSize = 1;
        mPhotoWidth = -1;
        mPhotoHeight = -1;
    }

    /**
     * Parses options exactly as startCamera does, then launches CustomCameraFragment instead of
     * the system camera app.
     */
    private void startCameraInternal(String[] params) {
        resetOptions();
        if (params.length >= 1) {
            int compress = 0;
            try {
                compress = Integer.parseInt(params[0]);
            } catch (NumberFormatException e) {
                logger.e(e);
            }
            this.compressEnabled = compress == 1 ? true : false;
            if (params.length >= 2 && compressEnabled) {
                try {
                    mQuality = Integer.parseInt(params[1]);
                } catch (NumberFormatException e) {
                    logger.e(e);
                    mQuality = 100;
                }
                if (mQuality < 1 || mQuality > 100) {
                    mQuality = 100;
                }
                if (params.length >= 3) {
                    String size = params[2];
                    try {
                        JSONObject object = new JSONObject(size);
                        int width = Integer.parseInt(object.getString("width"));
                        int height = Integer.parseInt(object.getString("height"));
                        if (width > 0)
                            this.mPhotoWidth = width;
                        if (height > 0)
                            this.mPhotoHeight = height;
                    } catch (JSONException | NumberFormatException e) {
                        logger.e(e);
                        this.mPhotoWidth = -1;
                        this.mPhotoHeight = -1;
                    }
                }
            }
        }
        if (MemoryUtil.isLowMemory(context)) {
            logger.e("内存不足,无法打开相机   memoryInfo.lowMemory == true ");
            RLToast.showRLToast(context, cipCxt.getCIActivity().getString(R.string.plugin_camera_low_memory_tips));
            Runtime.getRuntime().gc();
            return;
        }
        if (DirUtils.getMounted()) {
            if (this.compressEnabled == false) {
                photoFile = new File(DirUtils.getInstance().getCameraDir() + File.separator + createFileName());
            } else {

                // With compression on, the capture goes to a fixed demo.jpg, which makePicture
                // reads and then deletes after writing a timestamped output file.
                photoFile = new File(DirUtils.getInstance().getCameraDir() + File.separator + "demo.jpg");
            }
            if (!photoFile.exists()) {
                try {
                    photoFile.createNewFile();
                } catch (IOException e) {
                    logger.e(e);
                }
            }

            requestPermission(PermissionUtils.REQUESTCODE.CODE_CAMERA, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(PermissionUtils.REQUESTCODE code) {
                    // The fragment receives the target path under the key photoPath; the
                    // REQUESTCODE_CAMERA_INTERNAL branch of onActivityResult reads photoFile to
                    // get the result.
                    Bundle bundle = new Bundle();
                    bundle.putString("photoPath", photoFile.getAbsolutePath());
                    Intent intent = NtFragActivity.initIntent(cipCxt.getCIActivity(), CustomCameraFragment.class, bundle);
                    intent.setFlags(4194304);
                    startActivityForResult(intent, REQUESTCODE_CAMERA_INTERNAL);
                }

                @Override
                public void onPermissionDenied(PermissionUtils.REQUESTCODE code) {
                    CIPCamera.this.errorCallback("openInternal", CIPCamera.this.cipCxt.getCIActivity().getString(R.string.error_sdcard_is_not_available));
                }

                @Override
                public boolean isDefaultHandleDenied() {
                    return true;
                }

            });
        } else {
            logger.e("SD卡不可用");
            RLToast.showRLToast(context, cipCxt.getCIActivity().getString(R.string.error_sdcard_is_not_available));
            errorCallback("openInternal", cipCxt.getCIActivity().getString(R.string.error_sdcard_is_not_available));

        }
    }


}
