/*
 * Opens the camera when the view is created and closes the screen at once if that fails. The
 * preview starts when the surface is created and stops when it is destroyed. A shutter press takes
 * one picture, whose bytes go to photoPath before the screen finishes, and onDestroy releases the
 * camera.
 */
package com.zaldavan.orm.lib.ci.plugin.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's own camera screen (cipCamera.openInternal): a preview of the back camera and a
 * shutter; the picture goes as JPEG into the "photoPath" argument and the screen closes with
 * RESULT_OK. Back closes it without a result.
 */
public class CustomCameraFragment extends BaseFragment implements SurfaceHolder.Callback {

    private Camera camera;
    private String photoPath;

    @Override
    public int getLayoutId() {
        return R.layout.plugin_camera_custom;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoPath = getArguments().getString("photoPath");
        try {
            // Camera.open() takes the first back-facing camera; it returns null when there is none
            // and throws when the camera can't be opened, so both paths end in the check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            logger.e(e);
        }
        if (camera == null) {
            RLToast.showRLToast(getRLActivity(), getString(R.string.error_camera_not_available));
            getRLActivity().finish();
            return;
        }
        SurfaceView preview = (SurfaceView) mainView.findViewById(R.id.camera_preview);
        // The callback is added only once the camera is open, so surfaceCreated can use it without
        // a null check.
        preview.getHolder().addCallback(this);
        mainView.findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from calling takePicture while the first
                // is pending.
                v.setEnabled(false);
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera c) {
                        save(data);
                    }
                });
            }
        });
    }

    private void save(byte[] jpeg) {
        try {
            FileOutputStream out = new FileOutputStream(photoPath);
            try {
                out.write(jpeg);
            } finally {
                out.close();
            }
            // RESULT_OK is set only after the whole JPEG is written; after a write error the
            // screen still finishes, with no result set here.
            getRLActivity().setResult(Activity.RESULT_OK);
        } catch (IOException e) {
            logger.e(e);
        }
        getRLActivity().finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            logger.e(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // onDestroy clears the field, so it can be null here.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onDestroy() {
        if (camera != null) {
            // Releasing lets other apps open the camera; clearing the field keeps later callbacks
            // from using it.
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
