/*
 * Draws a looping loading animation. A grey arc of a very large circle spans the screen width,
 * with white filled in below it and a logo near the bottom. A blue arc grows along the grey one,
 * and a bitmap rides its tip. A background thread calls postInvalidate about every 16 ms while
 * running. Each onDraw advances progress by one frame and wraps it at 100, so the speed follows
 * the draw rate.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.lib.ci.R;

public class LoadingView extends View {
    private Paint bgPaint;
    private Paint progressPaint;

    private int screenWidth;
    private int screenHeight;

    private float radius = 0.0f;    //圆弧的半径
    private RectF arcRect;          //圆弧的内切圆
    private float startAngle;       //起始角度
    private float endAngle;         //结束角度
    private Context context;
    /**
     * Both start and the loop compare against this field, so setting it to null ends the running
     * loop.
     */
    private volatile Thread thread = null;
    private Bitmap weixingBitmap = null;
    private Paint maskPaint = null;
    /**
     * Degrees the blue arc grows per frame; it is negative because the sweep runs from startAngle
     * down to endAngle.
     */
    private float step = 0f;  //进度步长
    /**
     * Frame counter from 0 to 99, advanced once per onDraw.
     */
    private float progress = 0;//当前的进度
    private volatile boolean running = true;
    private Bitmap logoBitmap = null;

    @NotProguard
    public LoadingView(Context context) {
        super(context);
        init();
    }

    @NotProguard
    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @NotProguard
    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Lays out the arc from the screen's display metrics rather than the view's size, and starts
     * the animation thread already during construction.
     */
    private void init() {
        context = getContext();
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#8f8f8f"));
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(10.0f);

        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#1ca7d8"));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(10.0f);

        weixingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orm_app_start_weixing);
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orm_app_start_logo);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#00000000"));   //设置画笔颜色
        maskPaint.setAntiAlias(true);
        maskPaint.setStrokeWidth(10.0f);

        computeArc();
        start();
    }

    /**
     * The circle has radius 1.4 times the screen height, is centred horizontally, and has its
     * bottom at 0.8 of the screen height. Its angles come from acos((x minus centerX) / radius) at
     * x = 0 and x = screenWidth. For 1080 by 1920 the radius is 2688, startAngle is about 101.6
     * and endAngle about 77.4 after the 1-degree trim, so step is about -0.242.
     */
    private void computeArc() {
        radius = screenHeight * 1.4f;
        float top = screenHeight * 0.8f;      //直线的纵坐标
        float left = -screenWidth / 2;
        float bottom = screenHeight;

        left = screenWidth / 2.0f - radius;
        top = screenHeight * 0.8f - 2 * radius;
        float right = screenWidth / 2.0f + radius;
        bottom = screenHeight * 0.8f;

        float end = screenWidth;

        arcRect = new RectF(left, top, right, bottom);    //圆心的内切圆
        // acos yields 0 to 180 degrees, which in the canvas's y-down system is the lower half of
        // the circle, so these angles mark where its bottom edge meets the screen sides.
        startAngle = (float) Math.acos((0 - arcRect.centerX()) / radius) * 180 / 3.14f;
        endAngle = (float) Math.acos((end - arcRect.centerX()) / radius) * 180 / 3.14f - 1;
        step = (endAngle - startAngle) / 100.0f;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }


    @Override
    @NotProguard
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // On an offscreen layer the view is filled white, then the circle is punched out with
        // DST_OUT. After restoring, only the area outside the circle stays white.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        maskPaint.setColor(Color.WHITE);
        canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), maskPaint);
        maskPaint.setXfermode((new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)));
        maskPaint.setColor(Color.parseColor("#000000"));
        canvas.drawCircle(arcRect.centerX(), arcRect.centerY() + 2, arcRect.width() / 2, maskPaint);

        maskPaint.setXfermode(null);
        canvas.restoreToCount(layer);

        canvas.drawArc(arcRect, startAngle, endAngle - startAngle, false, bgPaint);// 绘制圆弧
        // Advanced after the grey arc is drawn and wrapped to 0 at 100, so the blue arc restarts
        // each cycle.
        progress++;
        if (progress >= 100)
            progress = 0;
        //画弧线以下的白色部分
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);//设置颜色
        mPaint.setStyle(Paint.Style.FILL);//设置填满
        Path path = new Path();
        path.moveTo(0, screenHeight * 0.8f);
        path.addArc(arcRect, startAngle, endAngle - startAngle);
        path.lineTo(screenWidth, screenHeight);
        path.lineTo(0, screenHeight);
        canvas.drawPath(path, mPaint);

        // The logo is centred horizontally, 28 pixels above the view's bottom edge.
        float x = getWidth() / 2 - logoBitmap.getWidth() / 2;
        float y = getHeight() - logoBitmap.getHeight() - 28;
        canvas.drawBitmap(logoBitmap, x, y, mPaint);

        canvas.drawArc(arcRect, startAngle, step * progress, false, progressPaint);

        // The tip of the blue arc is the circle point at startAngle plus the current sweep; the
        // bitmap is placed there.
        float endRunAngle = startAngle + step * progress;
        float countX = arcRect.centerX() + radius * (float) Math.cos(endRunAngle * 3.14f / 180);
        float countY = arcRect.centerY() + radius * (float) Math.sin(endRunAngle * 3.14f / 180);

        // Nudges the bitmap down by up to 9.9 pixels as progress nears 99.
        countY += progress * 0.1f;

        Matrix m = new Matrix();          //Matrix可以有多种操作
        // Rotates the bitmap up to 19.8 degrees counter-clockwise about its top-left, then
        // translates it so its centre sits on the arc tip.
        m.postRotate(progress * -0.2f);  //逐渐旋转
        m.postTranslate(countX - weixingBitmap.getWidth() / 2, countY - weixingBitmap.getHeight() / 2);
        canvas.drawBitmap(weixingBitmap, m, progressPaint);
    }

    @NotProguard
    public void start() {
        // Returns early when a thread exists, so attaching after init does not start a second
        // loop.
        if (thread != null)
            return;
        running = true;
        thread = new Thread(new Runnable()//创建1个线程
        {
            @Override
            public void run() {
                try {
                    // Exits once running is false or the field no longer points to this thread.
                    while (running && thread == Thread.currentThread()) {
                        Thread.sleep(16);
                        postInvalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    @NotProguard
    public void stop() {
        try {
            // Clearing both fields makes the loop exit after its current sleep; a later start then
            // creates a new thread.
            running = false;
            thread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
