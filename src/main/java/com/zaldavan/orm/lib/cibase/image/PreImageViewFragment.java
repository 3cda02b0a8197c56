/*
 * Full-screen preview of a single image whose path comes in the arguments under "extra_first".
 * accessIn packs the path into a Bundle, opens this fragment through NtFragActivity and runs the
 * opening animation. Tapping the photo, the back key and doBack all finish the host activity
 * through doBack, which plays the reverse animation.
 */
package com.zaldavan.orm.lib.cibase.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.cibase.image.photoview.PhotoView;
import com.zaldavan.orm.lib.cibase.image.photoview.PhotoViewAttacher;
import com.zaldavan.orm.lib.cibase.utils.UIUtils;

public class PreImageViewFragment extends BaseFragment {

    private PhotoView photoView = null;

    @NotProguard
    public static void accessIn(Activity aty1, String imagePath) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("extra_first", imagePath);
            NtFragActivity.accessIn(aty1, PreImageViewFragment.class, bundle);
            UIUtils.doAnimSmallToBig(aty1, true);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    @NotProguard
    public void doBack(View aty) {
        getRLActivity().finish();
        // Passing false selects the closing direction; it is called right after finish so the
        // transition applies to the finishing activity.
        UIUtils.doAnimSmallToBig(getRLActivity(), false);
    }

    @Override
    @NotProguard
    public int getLayoutId() {
        return R.layout.ba_preimage_main;
    }

    @Override
    @NotProguard
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // doBack finishes the activity, but the key event is still passed on to the base
            // class.
            doBack(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @NotProguard
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = (PhotoView) mainView.findViewById(R.id.imageView);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                doBack(null);
            }
        });
        String imagePath = getArguments().getString("extra_first");
        // The image is loaded only when StringUtils.notNull accepts the path; otherwise the view
        // stays blank.
        if (StringUtils.notNull(imagePath)) {
            IImage.loadImage(imagePath, photoView);
        }
    }

}
