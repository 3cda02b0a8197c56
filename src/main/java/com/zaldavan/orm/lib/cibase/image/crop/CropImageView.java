/*
 * Draws a white frame over the shown bitmap and cuts the same region out of the bitmap. frame() is
 * the one source of that region in bitmap pixels: the whole bitmap when the ratio is not fixed,
 * else the largest centred rectangle of aspectX:aspectY. onDraw scales that rectangle by where the
 * image matrix puts the bitmap, and getCroppedImage copies it from the bitmap, so the drawn frame
 * and the crop agree. The setters only store a value and redraw.
 */
package com.zaldavan.orm.lib.cibase.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop frame over it: the largest frame of the asked aspect ratio, centred,
 * when the ratio is fixed, else the whole picture. getCroppedImage cuts that frame out of the
 * bitmap at its own resolution.
 */
public class CropImageView extends ImageView {
    private final Paint framePaint = new Paint();
    private int guidelines = 1;
    private boolean fixedAspectRatio = false;
    private int aspectX = 1;
    private int aspectY = 1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    /**
     * 0 no guidelines, 1 or 2 the rule-of-thirds lines inside the frame.
     */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        invalidate();
    }

    public void setAspectRatio(int x, int y) {
        // Non-positive values are ignored and the previous ratio stays, which keeps frame() from
        // dividing by zero.
        if (x > 0 && y > 0) {
            aspectX = x;
            aspectY = y;
        }
        invalidate();
    }

    private Bitmap bitmap() {
        Drawable d = getDrawable();
        // Null for any other drawable or for none, which makes both getCroppedImage and the frame
        // drawing skip their work.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * The frame in the bitmap's own pixels.
     */
    private Rect frame(int width, int height) {
        if (!fixedAspectRatio) return new Rect(0, 0, width, height);
        int w = width;
        // Fit the width first; the long product avoids int overflow before the division. With a
        // 1000x600 bitmap at 16:9, h = 9000/16 = 562 fits, so w stays 1000.
        int h = (int) ((long) width * aspectY / aspectX);
        // Too tall, so fit the height instead: with 1000x600 at 1:1, h = 1000 > 600, so h becomes
        // 600 and w becomes 600.
        if (h > height) {
            h = height;
            w = (int) ((long) height * aspectX / aspectY);
        }
        // The slack is split evenly, so 1000x600 at 1:1 gives the frame (200, 0, 800, 600).
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    public Bitmap getCroppedImage() {
        Bitmap source = bitmap();
        if (source == null) return null;
        Rect r = frame(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap source = bitmap();
        if (source == null) return;
        RectF shown = new RectF(0, 0, source.getWidth(), source.getHeight());
        // The bitmap's bounds mapped through the image matrix give where the picture appears in
        // the view, letterbox margins included.
        getImageMatrix().mapRect(shown);
        Rect r = frame(source.getWidth(), source.getHeight());
        // View pixels per bitmap pixel on each axis, used to carry the bitmap-space frame onto the
        // screen.
        float sx = shown.width() / source.getWidth();
        float sy = shown.height() / source.getHeight();
        RectF f = new RectF(shown.left + r.left * sx, shown.top + r.top * sy,
                shown.left + r.right * sx, shown.top + r.bottom * sy);
        canvas.drawRect(f, framePaint);
        // Any positive value draws two vertical and two horizontal lines, at one and two thirds of
        // the frame.
        if (guidelines > 0) {
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3;
                float y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, framePaint);
                canvas.drawLine(f.left, y, f.right, y, framePaint);
            }
        }
    }
}
