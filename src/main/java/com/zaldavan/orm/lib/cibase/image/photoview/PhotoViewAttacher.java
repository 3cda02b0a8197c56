/*
 * Feeds every touch on the image view to a GestureDetector, and on a confirmed single tap calls
 * the listener with the tap's place divided by the view's size. The listener may be set or
 * replaced at any time; with none set, taps are not consumed.
 */
package com.zaldavan.orm.lib.cibase.image.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Turns taps on an image view into photo taps, with the tap's place as a fraction of the view's
 * width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector detector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming; without it no tap
                // would be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null) return false;
                // At least 1, so a view not yet laid out gives no division by zero. Coordinates
                // are of the view, not of the picture inside it: in a 400x300 view a tap at (100,
                // 150) reports (0.25, 0.5).
                float w = Math.max(1, imageView.getWidth());
                float h = Math.max(1, imageView.getHeight());
                photoTapListener.onPhotoTap(imageView, e.getX() / w, e.getY() / h);
                return true;
            }
        });
        // This replaces any touch listener set on the view before.
        view.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
