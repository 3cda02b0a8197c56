/*
 * Lets a subclass screen get images from the camera or from an in-app gallery, optionally crop
 * them with the system crop activity, and then receive the finished paths in
 * showImageChangedCallback. Control starts at showChooseWay, which shows a bottom popup or goes
 * straight to the gallery. selectCamara, selectPic and startPhotoZoomForBitmap each start an
 * activity for a result, and onActivityResult routes every result by its request code; a crop
 * started from there returns to it again under RESULTCODE_ZOON. The request and its result share
 * photoCamaraPath and changedImageFile, so each must be set before the matching launch.
 * prepareImage fixes image orientation off the UI thread before delivering the paths.
 */
package com.zaldavan.orm.lib.cibase.image;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.dialog.LoadingDialog;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片拍摄或相册选择界面<br>
 * 返回界面时会返回处理好的图片路径 {@link RLPicActivity#showImageChangedCallback(List)}<br>
 * 也可以通过 {@link RLPicActivity#onSelectCancel()}收到选择取消回调<br>
 * 如果 needCamara 返回 true 则显示拍摄选择界面
 * <pre>
 *    弹出如下选择界面
 *    ———————————————————
 *          拍照
 *     从相册中选择一张
 *    ———————————————————
 *            取消
 *    ———————————————————
 * </pre>
 */
public abstract class RLPicActivity extends BaseFragmentActivity {
    /**
     * MIME type given to the crop intent for its input image.
     */
    private static final String IMAGE_UNSPECIFIED = "image/*";

    // 拍摄图片质量
    private static final int PICTURE_QUALITY = 80;

    /**
     * Absolute path of the image being handled: set by selectCamara before the camera starts, or
     * to the first gallery pick before cropping, and cleared on cancel.
     */
    private String photoCamaraPath;

    /**
     * File-name part of the current image; for a gallery pick it is cut at the last "/", so
     * "/a/b/c.jpg" gives "/c.jpg" with the slash kept.
     */
    private String photoCamaraName = "";

    /**
     * Crop destination, created in startPhotoZoomForBitmap before the crop starts and read when
     * the RESULTCODE_ZOON result arrives.
     */
    private File changedImageFile = null;
    /**
     * When true, closing the popup by any means reports onSelectCancel; the camera and gallery
     * buttons clear it first so that choosing a source is not reported as a cancel.
     */
    private boolean needDismissCallCancel = true;

    /**
     * Request codes that onActivityResult dispatches on; 402 marks the crop result.
     */
    private final static int RESULTCODE_CAMARA = 401;
    private final static int RESULTCODE_ZOON = 402;
    private final static int RESULTCODE_LOCALIMAGE = 403;

    /**
     * 是否需要拍摄 默认需要<br>
     * 返回false 仅显示相册选择界面
     *
     * @return
     */
    @NotProguard
    public boolean needCamara() {
        // Overriding this to return false makes showChooseWay skip the popup and open the gallery
        // directly.
        return true;
    }

    /**
     * 是否需要图片裁剪 默认需要
     *
     * @return
     */
    @NotProguard
    public boolean needChangeImage() {
        // When false, camera and gallery results are delivered as they are, with no crop step.
        return true;
    }

    /**
     * 同时选择照片数量 默认1
     *
     * @return
     */
    @NotProguard
    public int selectPicCount() {
        // Sent to the gallery as "extra_second"; selectPic does nothing when this is zero or
        // negative.
        return 1;
    }

    /**
     * 同时选择照片 默认false
     *
     * @return
     */
    @NotProguard
    public boolean canSelectManyPic() {
        // Sent to the gallery as "extra_first"; when true, the crop is also skipped for both
        // sources.
        return false;
    }

    /**
     * 返回值为图片的宽
     *
     * @return
     */
    @NotProguard
    public int getImageW() {
        // Used both as the crop aspect X and as the output width, so width and height set both the
        // ratio and the pixel size.
        return getResources().getDimensionPixelSize(R.dimen.image_default_width);
    }

    /**
     * 返回值为图片的高
     *
     * @return
     */
    @NotProguard
    public int getImageH() {
        return getResources().getDimensionPixelSize(R.dimen.image_default_hight);
    }

    @NotProguard
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 选择完成，回调处理选择得到的图片path集合
     *
     * @param paths
     */
    @NotProguard
    public void showImageChangedCallback(List<String> paths) {
    }


    /**
     * 获取到图片之后要回调图片的完成方法
     *
     * @param paths
     */
    private void prepareImage(String paths, final boolean needDelete) {
        // Wraps one path so that single and multiple results share the same background path.
        List<String> imagePaths = new ArrayList<>();
        imagePaths.add(paths);
        prepareImage(imagePaths, needDelete);
    }

    /**
     * Every caller in this class passes needDelete as false, so the source files are kept.
     */
    private void prepareImage(List<String> paths, final boolean needDelete) {
        new AsyncTask<Void, Void, String>() {
            // Created in onPreExecute, which runs on the UI thread before doInBackground, so the
            // later callbacks find it non-null.
            LoadingDialog loadingDialog = null;
            List<String> newPaths = new ArrayList<>();

            @Override
            protected String doInBackground(Void... voids) {
                // Each path is rotated upright and re-encoded at PICTURE_QUALITY; the new paths
                // are collected in input order and reach the UI thread through newPaths, not
                // through the return value.
                for (String path : paths) {
                    String newPath = IImage.adjustOritation(path, PICTURE_QUALITY);
                    newPaths.add(newPath);
                    if (needDelete) {
                        FileUtils.deleteFile(path);
                    }
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadingDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new LoadingDialog(getRLActivity());
                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the UI thread after every path is processed, before the loading dialog
                // closes.
                showImageChangedCallback(newPaths);
                loadingDialog.dismiss();
            }
        }.execute();
    }

    /**
     * 拍照方式选择
     *
     * @param view
     */
    @NotProguard
    public void showChooseWay(View view) {
        if (needCamara()) {
            showPopupWindowJuBao(getRLActivity(), view);
        } else {
            selectPic();
        }
    }

    /**
     * 选择取消的回调
     */
    @NotProguard
    public void onSelectCancel() {
    }

    /**
     * 请求码回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    @NotProguard
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED; for any of the three request codes it
        // clears the path state and reports a cancel instead of a result.
        if (resultCode == 0 && (requestCode == RESULTCODE_CAMARA || requestCode == RESULTCODE_ZOON
                || requestCode == RESULTCODE_LOCALIMAGE)) {
            // 返回
            photoCamaraPath = photoCamaraName = "";
            onSelectCancel();
            return;
        }

        try {
            Uri uri;

            // The camera wrote its image to photoCamaraPath through EXTRA_OUTPUT, so the result
            // intent is not read here.
            if (requestCode == RESULTCODE_CAMARA) {
                // 直接返回图片是否需要裁剪
                if (!needChangeImage()) {
                    prepareImage(photoCamaraPath, false);
                    return;
                }

                // 可多选时不裁剪，直接返回
                if (canSelectManyPic()) {
                    prepareImage(photoCamaraPath, false);
                    return;
                }
                File changePhotoFile = new File(photoCamaraPath);
                // If the camera produced no file, the method returns silently, with neither a
                // result nor a cancel callback.
                if (!changePhotoFile.exists()) {
                    return;
                }
                uri = Uri.fromFile(changePhotoFile);

            } else if (requestCode == RESULTCODE_ZOON) {
                // A null intent from the crop is treated as failure; a missing output file
                // likewise delivers nothing.
                if (data == null) {
                    return;
                }
                if (changedImageFile != null && changedImageFile.exists()) {
                    prepareImage(changedImageFile.getAbsolutePath(), false);
                }
                return;

            } else if (requestCode == RESULTCODE_LOCALIMAGE) {
                // The gallery returns its chosen paths as a list under "extra_first".
                logger.e("data------>" + data);
                if (data == null) {
                    String tips = getString(R.string.cw_post_error_image);
                    RLToast.showRLToast(this, tips);
                    return;
                }

                // 选择的图片
                List<String> paths = (List<String>) data.getSerializableExtra("extra_first");

                // 直接返回图片是否需要裁剪
                if (!needChangeImage()) {
                    prepareImage(paths, false);
                    return;
                }

                // 可多选时不裁剪，直接返回
                if (canSelectManyPic()) {
                    prepareImage(paths, false);
                    return;
                }
                // In single-select crop mode, only the first chosen path is cropped.
                photoCamaraPath = paths.get(0);
                photoCamaraName = photoCamaraPath.substring(photoCamaraPath.lastIndexOf("/"));
                File file = new File(photoCamaraPath);
                if (!file.exists()) {
                    String tips = getString(R.string.cw_post_error_image);
                    RLToast.showRLToast(this, tips);
                    return;
                }

                uri = Uri.fromFile(file);

            } else {
                // 其他请求码不处理
                return;
            }

            // 需要裁剪图片
            startPhotoZoomForBitmap(uri);
        } catch (Exception e) {
            // Any failure is only logged, so the subclass gets neither a result nor a cancel
            // callback.
            logger.e(e);
        }
    }

    // 执行相册选择
    private void selectPic() {
        int count = selectPicCount();
        if (count > 0) {
            Bundle param = new Bundle();
            param.putBoolean("extra_first",
                    canSelectManyPic());
            param.putInt("extra_second", selectPicCount());
            // Opens the gallery fragment in a host activity under RESULTCODE_LOCALIMAGE, so its
            // result reaches the gallery branch of onActivityResult.
            NtFragActivity.accessInForResult(this, ImageSwitcherFragment.class, param, RLPicActivity.RESULTCODE_LOCALIMAGE);
        }
    }

    // 执行照相操作 设置界面
    private void selectCamara() {
        // The name comes from the current time in milliseconds, giving for example
        // "12345_photo.jpg", so each capture gets a new file.
        photoCamaraName = "" + System.currentTimeMillis() + "" + "_photo" + ".jpg";
        // Stored before the camera starts because the camera result carries no path;
        // onActivityResult reads it back from this field.
        photoCamaraPath = DirUtils.getInstance().getPicDir()
                + photoCamaraName;
        logger.i("photoPath:" + photoCamaraPath + ", photoName:" + photoCamaraName);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size image to this file, through the app's FileProvider URI
        // with a write grant. The result intent is not read for it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.providerUri(this, new File(photoCamaraPath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(intent, RESULTCODE_CAMARA);
    }

    // 底部弹出选择界面
    private void showPopupWindowJuBao(final Activity caller, View view) {

        // Reset on each show, so that dismissing by back key or outside tap is reported as a
        // cancel.
        needDismissCallCancel = true;

        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(caller).inflate(
                R.layout.ba_camara_gallery_pop, null);

        // The popup is focusable, so it takes key input such as back, which dismisses it and runs
        // the dismiss listener.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (needDismissCallCancel) {
                    onSelectCancel();
                }
            }
        });

        // 不拦截触摸事件
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches to the popup's normal handling.
                return false;
            }
        });

        View tvCamara = contentView.findViewById(R.id.camaraBtn);// 拍照
        View tvGallery = contentView.findViewById(R.id.galleryBtn);// 选择
        View cancel = contentView.findViewById(R.id.cancelBtn);

        tvCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be cleared before dismiss(), because dismissing runs onDismiss, which would
                // otherwise report a cancel before the camera starts.
                needDismissCallCancel = false;
                popupWindow.dismiss();
                selectCamara();
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needDismissCallCancel = false;
                popupWindow.dismiss();
                selectPic();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is still true from popup setup, so this dismissal reaches
                // onSelectCancel through the dismiss listener.
                popupWindow.dismiss();
                needDismissCallCancel = true;
            }
        });

        // 设置好参数之后再show
        Drawable d = caller.getResources().getDrawable(R.drawable.rl_baise_tu);
        // A background drawable is set before showing, as PopupWindow needs one to close on
        // outside touches.
        popupWindow.setBackgroundDrawable(d);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 剪切图片 返回到onActivityResult
     *
     * @param uri
     */
    private void startPhotoZoomForBitmap(Uri uri) {
        logger.e("changed to :" + getImageW() + "---" + getImageH());
        // 调用系统裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The file path is turned into this app's provider URI so that the crop activity can read
        // it under the read grant added below.
        intent.setDataAndType(FileUtils.providerUri(this, new File(uri.getPath())), IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // Example: width 300 and height 200 request a 3:2 crop that is scaled to 300×200 pixels.
        intent.putExtra("aspectX", getImageW());
        intent.putExtra("aspectY", getImageH());
        intent.putExtra("outputX", getImageW()); // 宽度限制
        intent.putExtra("outputY", getImageH());

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // A new time-stamped file is used for each crop, and the field keeps it for the result
        // branch.
        String path = DirUtils.getInstance().getPicDir() + System.currentTimeMillis()
                + "_photo_changed" + ".jpg";
        changedImageFile = new File(path);

        Uri outputUri = FileUtils.providerUri(this, changedImageFile);
        intent.putExtra("output", outputUri);
        // Putting the output URI in ClipData lets the grant flags below also cover it, so the crop
        // activity can write there.
        intent.setClipData(ClipData.newRawUri("output", outputUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The cropped image comes back through onActivityResult as RESULTCODE_ZOON.
        startActivityForResult(intent, RESULTCODE_ZOON);
    }

    @NotProguard
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
