/*
 * Crops an image on a hosted fragment page and returns the path of the saved crop to the caller.
 * accessIn packs the source path, quality and fixed-aspect flag into arguments and starts the page
 * for a result. onViewCreated reads these back, picks the output format and path, sets up the crop
 * view and loads the image. Tapping the title bar's right button saves the cropped bitmap, sets an
 * OK result carrying the path under "data", and closes the page.
 */
package com.zaldavan.orm.lib.cibase.image.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;

/**
 *
 * 裁剪图片
 *
 *
 */
@NotProguard
public class ImageCropperFragment extends BaseFragment {

    /**
     * Compression factor, clamped to 0..1 in onViewCreated and multiplied by 100 when the crop is
     * saved.
     */
    double       quality;
    /**
     * src is the image being cropped; newPath is where the crop is written and is generated once
     * per view creation.
     */
    String       src, newPath;
    /**
     * True unless src ends with ".png"; it selects the encoding passed to bitmapToFile.
     */
    boolean      isJpg;

    /**
     * 启动加载图片
     *
     * @param fra         Activity
     * @param path        图片路径
     * @param qua         质量 0-1
     * @param aspectFlag  是否设置特定形状
     * @param requestCode startActivityforResult回调
     */
    public static final void accessIn(Activity fra, String path, double qua, boolean aspectFlag, int requestCode) {
        // These keys must match the ones read in onViewCreated; aspectX and aspectY are not set
        // here, so the crop view falls back to 100:100.
        Bundle bd = new Bundle();
        bd.putString("src", path);
        bd.putDouble("quality", qua);
        bd.putBoolean("aspectFlag", aspectFlag);
        NtFragActivity.accessInForResult(fra, ImageCropperFragment.class, bd, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ba_image_cropper;
    }

    @NotProguard
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRLTitle(ResUtils.getRes(getRLActivity()).getString("cw_ic_title"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            getRLTitleMainLayout().setBackgroundColor(getResources().getColor(R.color.c30000000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        src = getArguments().getString("src");
        // Defaults to 1.0 when absent. Clamping, for example 1.4 to 1.0 or -0.2 to 0.0, keeps 100
        // * quality within 0..100.
        quality = getArguments().getDouble("quality", 1.0);
        if (quality < 0.0)
            quality = 0.0;
        if (quality > 1.0)
            quality = 1.0;
        // With no source there is nothing to load, so the page closes before newPath or the crop
        // view are set up.
        if (src == null) {
            RLToast.showRLToast(getRLActivity(), ResUtils.getRes(getRLActivity()).getString("cw_ic_image_error"));
            getRLActivity().finish();
            return;
        }
        // The output format follows the source: "a.png" stays PNG, and anything else, such as
        // "a.webp", is saved as JPEG; the timestamp gives each crop a new file name.
        if (src.endsWith(".png")) {
            isJpg = false;
            newPath = DirUtils.getInstance().getPicDir() + "corp_"
                    + System.currentTimeMillis() + ".png";
        } else {
            isJpg = true;
            newPath = DirUtils.getInstance().getPicDir() + "corp_"
                    + System.currentTimeMillis() + ".jpg";
        }
        final CropImageView cropView = (CropImageView) mainView.findViewById(R.id.cropImageView);
        // Below 0.5 the crop view draws with low cache quality.
        if (quality < 0.5) {
            cropView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        } else {
            cropView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        }
        cropView.setGuidelines(1);
        cropView.setFixedAspectRatio(getArguments().getBoolean("aspectFlag", false));
        cropView.setAspectRatio(getArguments().getInt("aspectX", 100),
                getArguments().getInt("aspectY", 100));
        IImage.loadImageDrawable(src, cropView);
        setRightBtnShow(true);
        getRightText().setText(ResUtils.getRes(getRLActivity()).getString("cw_ic_complete"));
        getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bitmap bitmap = cropView.getCroppedImage();
                    // A quality of 0.85 becomes 85 here.
                    IImage.bitmapToFile(bitmap, newPath, isJpg, (int) (100 * quality));
                    Intent in = new Intent();
                    in.putExtra("data", newPath);
                    getRLActivity().setResult(Activity.RESULT_OK, in);
                    // The bitmap is recycled only after it has been written to newPath.
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                } catch (Exception e) {
                    logger.e(e);
                    RLToast.showRLToast(getRLActivity(), ResUtils.getRes(getRLActivity()).getString("cw_ic_screenshot_error"));
                }
                // Runs on both success and failure; on failure no result is set here.
                getRLActivity().finish();
            }
        });
        setRLTitleColor("#ffffff");
        setRLRightTextColor("#ffffff");
    }

}
